package io.ballerina.runtime.internal.values;

import io.ballerina.runtime.api.values.BError;

/**
 * Stand-in for the error value that the runtime makes.
 */
public class ErrorValue extends BError implements RefValue {

    public ErrorValue(String message) {
        super(message);
    }
}
