/*
 * Hands out one shared HandlerExecutor bound to the main looper.
 */
package net.garrimex.core.util.concurrent;

import android.os.Handler;
import android.os.Looper;

public final class ApiExecutorFactory {
    private static final HandlerExecutor HANDLER_EXECUTOR = new HandlerExecutor();

    private ApiExecutorFactory() {
    }

    public static HandlerExecutor getHandlerExecutor() {
        return HANDLER_EXECUTOR;
    }

    /** Runs work on the main thread. */
    public static final class HandlerExecutor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void runOnUiThread(Runnable runnable) {
            // On the main thread the runnable runs at once, before runOnUiThread returns; from any
            // other thread it is queued and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }
}
