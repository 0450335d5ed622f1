/*
 * Cleans up one codec buffer future in one of two modes, both attached by FetchTask. Kind 0 tries
 * to cancel the future, and if the future has already finished, it hands the produced buffer back
 * to the codec empty. Kind 1 removes the future from the provider's pending list once the future
 * completes.
 */
package app.camera.pipeline;

import async.PendingResult;

import common.Checks;
import common.LogChecker;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class CancelTask implements Runnable {

    public final int kind;
    public final BufferProvider provider;
    public final PendingResult future;

    public CancelTask(BufferProvider provider, PendingResult future, int kind) {
        this.kind = kind;
        this.provider = provider;
        this.future = future;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BufferProvider bufferProvider = this.provider;
                bufferProvider.getClass();
                Future future = this.future;
                // If cancel fails, the future has already finished. Its buffer is therefore
                // returned to the codec through queueEmpty instead of being left unqueued.
                if (!future.cancel(true)) {
                    Checks.checkState(future.isDone(), null);
                    try {
                        ((CodecInputBuffer) future.get()).queueEmpty();
                        return;
                    } catch (ExecutionException | InterruptedException | CancellationException e) {
                        LogChecker.warn(bufferProvider.owner.tag, "Unable to cancel the input buffer: " + e);
                        return;
                    }
                }
                return;
            default:
                this.provider.pendingFutures.remove(this.future);
                return;
        }
    }
}
