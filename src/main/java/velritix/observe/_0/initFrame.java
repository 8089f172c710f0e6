package velritix.observe._0;

import io.ballerina.runtime.api.values.BString;

/**
 * Frame that holds the locals of init while its strand has yielded.
 */
public class initFrame {
    public Object result;
    public boolean condition;
    public Object metricsResult;
    public BString text;
    public Object tracingResult;
    public int state;
}
