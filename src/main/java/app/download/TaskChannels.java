package app.download;

import fe.bb_2;

import lambdas.IndexedSuspendLambda;

/**
 * Holds two static values for tasks and results, both built by the same call with
 * Integer.MAX_VALUE as the first argument, and a mutable lastTime. The static block runs once per
 * class loader.
 */
public abstract class TaskChannels {

    /**
     * Shared by every caller through the class; nothing replaces it after class initialization.
     */
    public static final gj.j taskChannel = bb_2.a(Integer.MAX_VALUE, null, null, 6);

    public static final gj.j resultChannel = bb_2.a(Integer.MAX_VALUE, null, null, 6);
    public static long lastTime;

    static {
        jj.c_2 coroutineScope = ej.g0_2.b(ej.p0_2.a);
        // Two long-running coroutines started on the shared scope
        ej.g0_2.x(coroutineScope, null, null, new IndexedSuspendLambda(2, null, 19), 3);
        ej.g0_2.x(coroutineScope, null, null, new IndexedSuspendLambda(2, null, 20), 3);
    }
}
