package velritix.observe._0;

import io.ballerina.runtime.api.values.BError;
import io.ballerina.runtime.api.values.BString;

/**
 * Frame that holds the locals of externEnableTracing while its strand has yielded.
 */
public class externEnableTracingFrame {
    public Object result;
    public BString provider;
    public boolean synthetic;
    public BString param;
    public BError returned;
    public int state;
}
