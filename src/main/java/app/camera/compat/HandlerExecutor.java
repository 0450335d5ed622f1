/*
 * Executor that posts each command to an Android Handler. Kind 0 rejects a null command and
 * reports a refused post through DebugLog, while other kinds post and ignore the result.
 */
package app.camera.compat;

import android.os.Handler;

import java.util.concurrent.Executor;

import logging.DebugLog;

public final class HandlerExecutor implements Executor {
    public final Handler handler;
    public final int kind;

    public HandlerExecutor(Handler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable command) {
        switch (kind) {
            case 0: {
                command.getClass();
                Handler handler2 = this.handler;
                // Handler.post returns false when the message cannot be queued, for example when
                // its looper is quitting.
                if (!handler2.post(command)) {
                    DebugLog.reportRejected(handler2);
                }
                break;
            }
            default: {
                this.handler.post(command);
                break;
            }
        }
    }
}
