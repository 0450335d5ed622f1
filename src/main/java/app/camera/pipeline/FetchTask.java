/*
 * Runs on the encoder executor to settle one buffer request. Kind 0 passes the provider's current
 * state to the completer. Other kinds check the state first: when the provider is active they
 * acquire a codec input buffer, link its future to the completer, and register cleanup. When the
 * provider is not active, the completer's d method is given an IllegalStateException.
 */
package app.camera.pipeline;

import async.PendingResult;

import executors.CameraExecutors;

import status.ProviderState;

import transform.FutureChains;

public final class FetchTask implements Runnable {

    public final int kind;
    public final BufferProvider provider;
    public final androidx.concurrent.futures.k_2 completer;

    public FetchTask(BufferProvider provider, androidx.concurrent.futures.k_2 completer, int kind) {
        this.kind = kind;
        this.provider = provider;
        this.completer = completer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.completer.b(this.provider.state);
                return;
            default:
                androidx.concurrent.futures.k_2 pendingCompleter = this.completer;
                BufferProvider self = this.provider;
                CodecEncoder encoder = self.owner;
                ProviderState current = self.state;
                ProviderState active = ProviderState.ACTIVE;
                if (current == active) {
                    PendingResult codecBufferFuture = encoder.acquireInputBuffer();
                    FutureChains.propagate(true, codecBufferFuture, pendingCompleter, CameraExecutors.directExecutor());
                    // The kind 0 CancelTask is handed to the completer's a method with the direct
                    // executor. That task cancels the codec future, or queues its finished buffer
                    // back to the codec empty.
                    pendingCompleter.a(new CancelTask(self, codecBufferFuture, 0), CameraExecutors.directExecutor());
                    // The future is tracked so that setActive(false) can cancel it. The kind 1
                    // listener removes it on completion, running on the encoder executor where the
                    // list is changed.
                    self.pendingFutures.add(codecBufferFuture);
                    codecBufferFuture.addListener(new CancelTask(self, codecBufferFuture, 1), encoder.executor);
                    return;
                }
                if (current == ProviderState.INACTIVE) {
                    pendingCompleter.d(new IllegalStateException("BufferProvider is not active."));
                    return;
                } else {
                    // Reached for any state other than ACTIVE and INACTIVE, and the message
                    // includes the state's name.
                    pendingCompleter.d(new IllegalStateException("Unknown state: " + self.state));
                    return;
                }
        }
    }
}
