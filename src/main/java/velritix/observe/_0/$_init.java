package velritix.observe._0;

import io.ballerina.runtime.internal.scheduling.Scheduler;

/**
 * Start of this module: runs init on a strand, and stops the module's listeners at shutdown.
 */
public class $_init {

    public static void main(String[] args) {
        Scheduler scheduler = new Scheduler();
        Runtime.getRuntime().addShutdownHook(new $_init$SignalListener(scheduler.getListenerRegistry()));
        scheduler.run(init::init);
    }

    public static void $moduleStop(Scheduler.ListenerRegistry registry) {
        registry.stopListeners();
    }
}
