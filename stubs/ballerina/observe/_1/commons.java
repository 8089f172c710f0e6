/*
 * Reads metrics and tracing flags and provider names from system properties, ignoring each strand.
 */
package ballerina.observe._1;

import io.ballerina.runtime.api.values.BString;
import io.ballerina.runtime.internal.scheduling.Strand;

/**
 * Stand-in for the observe library's commons module: reads the observability settings from the
 * ballerina.observe.* system properties.
 */
public class commons {

    public static boolean isMetricsEnabled(Strand strand) {
        return Boolean.getBoolean("ballerina.observe.metricsEnabled");
    }

    public static BString getMetricsProvider(Strand strand) {
        return new BString(System.getProperty("ballerina.observe.metricsProvider", ""));
    }

    public static boolean isTracingEnabled(Strand strand) {
        return Boolean.getBoolean("ballerina.observe.tracingEnabled");
    }

    public static BString getTracingProvider(Strand strand) {
        return new BString(System.getProperty("ballerina.observe.tracingProvider", ""));
    }
}
