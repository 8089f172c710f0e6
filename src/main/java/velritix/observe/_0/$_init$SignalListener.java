/*
 * A thread that, when run, stops the module by passing the listener registry it was constructed
 * with to $_init.$moduleStop.
 */
package velritix.observe._0;

import io.ballerina.runtime.internal.scheduling.Scheduler;

class $_init$SignalListener extends Thread {

    private Scheduler.ListenerRegistry listenerRegistry;

    public $_init$SignalListener(Scheduler.ListenerRegistry registry) {
        this.listenerRegistry = registry;
    }

    @Override
    public void run() {
        $_init.$moduleStop(listenerRegistry);
    }
}
