package org.ballerinalang.observe;

import io.ballerina.runtime.api.values.BError;
import io.ballerina.runtime.api.values.BString;
import io.ballerina.runtime.internal.values.ErrorValue;

/**
 * Stand-in for the metrics and tracing back ends, servers not rebuilt here: offers the metrics
 * provider prometheus and the tracing provider jaeger.
 */
public class NativeFunctions {

    public static BError enableMetrics(BString provider) {
        return enable("metrics", "prometheus", provider);
    }

    public static BError enableTracing(BString provider) {
        return enable("tracing", "jaeger", provider);
    }

    public static void printError(BString message) {
        System.err.println(message.getValue());
    }

    private static BError enable(String kind, String offered, BString provider) {
        if (!offered.equals(provider.getValue())) {
            return new ErrorValue(kind + " provider not found: '" + provider.getValue() + "'");
        }
        System.err.println(kind + " enabled with provider " + offered);
        return null;
    }
}
