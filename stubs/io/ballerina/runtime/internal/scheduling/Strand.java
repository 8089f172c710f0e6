package io.ballerina.runtime.internal.scheduling;

import io.ballerina.runtime.api.values.BError;

/**
 * Stand-in for the runtime's strand: the state that resumable functions read and save on it.
 */
public class Strand {

    public boolean cancel;
    public int resumeIndex;
    public Object[] frames = new Object[100];
    public BError panic;
    public Object returnValue;
    public boolean blockedOnExtern;
    public boolean yielded;

    public boolean isYielded() {
        return yielded;
    }

    public boolean isBlockedOnExtern() {
        return blockedOnExtern;
    }
}
