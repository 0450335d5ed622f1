package app.platform.util;

import camera.EventListener;
import camera.EventRegistry;

import executors.ThreadExecutor;

import scheduling.Scheduler;
import scheduling.Wrapper;

import support.Threads;

public abstract class ListenerBootstrap {
    /**
     * Volatile so a listener set on one thread is seen on other threads without locking.
     */
    public static volatile EventListener listener;

    // Registers a wrapped scheduler with the event registry when the class is loaded.
    static {
        EventRegistry registry = EventRegistry.INSTANCE;
        ThreadExecutor executor = Threads.current();
        Scheduler scheduler = new Scheduler(2);
        registry.observable.setListener(executor, new Wrapper(scheduler, 3));
    }
}
