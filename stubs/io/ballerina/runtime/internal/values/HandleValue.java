package io.ballerina.runtime.internal.values;

/**
 * Stand-in for the runtime's handle: a Java object held as a runtime value.
 */
public class HandleValue implements RefValue {

    public final Object value;

    public HandleValue(Object value) {
        this.value = value;
    }
}
