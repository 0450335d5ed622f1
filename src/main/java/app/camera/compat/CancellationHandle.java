/*
 * Runs cancellation once: cancel sets both flags and copies the callback and signal under the
 * object's lock, then cancels them outside it. While those calls run, cancelling stays true, and
 * notifyAll wakes threads waiting on the handle once it clears.
 */
package app.camera.compat;

import android.os.CancellationSignal;

import operations.CancellableOperation;

import tasks.CancellableHolder;

/**
 * Cancels the pending operation and its signal, at most once.
 */

public final class CancellationHandle {
    public CancellationSignal signal;
    public CancellableHolder cancellationCallback;
    public boolean canceled;
    public boolean cancelling;

    public final void cancel() {
        CancellableHolder cancellationCallback;
        CancellationSignal signal;

        synchronized (this) {
            // A repeat call returns at once, even while the first call is still cancelling.
            if (canceled) {
                return;
            }
            canceled = true;
            cancelling = true;
            cancellationCallback = this.cancellationCallback;
            signal = this.signal;
        }

        try {
            if (cancellationCallback != null) {
                ((CancellableOperation) cancellationCallback.target).cancel();
            }
            if (signal != null) {
                signal.cancel();
            }
        } finally {
            // Cleared in finally so that a throwing cancel still resets the flag and wakes
            // waiters.
            synchronized (this) {
                cancelling = false;
                notifyAll();
            }
        }
    }
}
