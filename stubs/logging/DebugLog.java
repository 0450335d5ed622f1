// Stand-in for androidx.core's HandlerExecutor rejection.
package logging;

import android.os.Handler;

import java.util.concurrent.RejectedExecutionException;

/**
 * Always throws RejectedExecutionException naming the handler.
 */
public final class DebugLog {
    public static void reportRejected(Handler handler) {
        throw new RejectedExecutionException(handler + " is shutting down");
    }
}
