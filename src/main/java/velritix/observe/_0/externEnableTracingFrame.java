package velritix.observe._0;

import io.ballerina.runtime.api.values.BError;
import io.ballerina.runtime.api.values.BString;

/**
 * Frame that holds the locals of externEnableTracing while its strand has yielded.
 */
public class externEnableTracingFrame {
    public Object _0;
    public BString _1;
    public boolean _syn0;
    public BString $_param_jobject_var0_$;
    public BError $_ret_jobject_var_$;
    public int state;
}
