package io.ballerina.runtime.api.values;

/**
 * Stand-in for the runtime's error value, unchecked so that it is thrown as a panic.
 */
public abstract class BError extends RuntimeException {

    protected BError(String message) {
        super(message);
    }
}
