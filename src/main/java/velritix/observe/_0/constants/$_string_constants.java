/*
 * Fixed messages that init prints on stderr when enabling metrics or tracing fails.
 */
package velritix.observe._0.constants;

import io.ballerina.runtime.api.values.BString;

/**
 * String constants of this module.
 */
public class $_string_constants {
    public static final BString METRICS_ERROR = new BString("error: failed to enable metrics");
    public static final BString TRACING_ERROR = new BString("error: failed to enable tracing");
}
