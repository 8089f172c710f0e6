package io.ballerina.runtime.internal;

import io.ballerina.runtime.internal.values.ErrorValue;

/**
 * Stand-in for the runtime's factory of its own errors.
 */
public class ErrorUtils {

    public static ErrorValue createCancelledFutureError() {
        return new ErrorValue("future is already cancelled");
    }

    public static ErrorValue createInteropError(Throwable e) {
        return new ErrorValue("interop error: " + e);
    }
}
