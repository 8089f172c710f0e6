package velritix.observe._0;

import io.ballerina.runtime.api.values.BString;

/**
 * Frame that holds the locals of init while its strand has yielded.
 */
public class initFrame {
    public Object _0;
    public boolean _1;
    public Object _2;
    public BString _3;
    public Object _10;
    public int state;
}
