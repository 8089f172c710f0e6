package velritix.observe._0;

import io.ballerina.runtime.api.values.BString;

/**
 * Frame that holds the locals of externPrintError while its strand has yielded.
 */
public class externPrintErrorFrame {
    public Object result;
    public BString message;
    public boolean synthetic;
    public BString param;
    public int state;
}
