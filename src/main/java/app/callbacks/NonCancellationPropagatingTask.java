/*
 * Wraps a future of a camera session in two ways. As a transform, it waits for the held session
 * and then starts it (kind 0) or releases it (other kinds). As a completer source, it mirrors the
 * held future into a new completer.
 */
package app.callbacks;

import async.ObservableFuture;

import executors.DirectExecutor;

import futures.FutureTransform;
import futures.FutureUtils;

import java.util.concurrent.ExecutionException;

import session.CameraSession;

import threading.ExecutorProvider;

public final class NonCancellationPropagatingTask implements FutureTransform, androidx.concurrent.futures.l_2 {
    public final int kind;
    public final ObservableFuture future;

    public NonCancellationPropagatingTask(ObservableFuture future, int kind) {
        this.kind = kind;
        this.future = future;
    }

    /**
     * The input only signals readiness; the session always comes from the stored future, whose get
     * blocks and may throw the declared exceptions.
     */
    @Override
    public final ObservableFuture apply(Object input) throws InterruptedException, ExecutionException {
        switch (this.kind) {
            case 0:
                CameraSession session = (CameraSession) input;
                return ((CameraSession) this.future.get()).start();
            default:
                Void unused = (Void) input;
                return ((CameraSession) this.future.get()).release();
        }
    }

    // Mirrors the source future into the completer without passing cancellation back to the source.
    @Override
    public final Object r(androidx.concurrent.futures.k_2 completer) {
        DirectExecutor directExecutor = ExecutorProvider.directExecutor();
        ObservableFuture source = this.future;
        FutureUtils.propagateTransform(false, source, completer, directExecutor);
        // The label embeds the source future's string form, which identifies this mirror in
        // diagnostics.
        return "nonCancellationPropagating[" + source + "]";
    }
}
