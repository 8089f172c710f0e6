package io.ballerina.runtime.internal.scheduling;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the runtime's scheduler: runs a function on a strand until it returns, and keeps
 * the module's listeners.
 */
public class Scheduler {

    private final ListenerRegistry listenerRegistry = new ListenerRegistry();

    public ListenerRegistry getListenerRegistry() {
        return listenerRegistry;
    }

    /**
     * Runs the function on a new strand, calling it again while the strand has yielded, and
     * returns its result.
     */
    public Object run(Function<Strand, Object> function) {
        Strand strand = new Strand();
        Object result = function.apply(strand);
        while (strand.isYielded()) {
            strand.yielded = false;
            result = function.apply(strand);
        }
        return result;
    }

    /**
     * Keeps the listeners registered with it, each by the action that stops it.
     */
    public static class ListenerRegistry {

        private final List<Runnable> listeners = new ArrayList<>();

        public void registerListener(Runnable stop) {
            listeners.add(stop);
        }

        public void stopListeners() {
            listeners.forEach(Runnable::run);
        }
    }
}
