/*
 * Wraps one codec input slot, made up of the ByteBuffer at an index, the presentation time and
 * end-of-stream flag to queue with it, and a future that is settled when the slot goes back to the
 * codec. The submitted flag lets only the first call of submit or queueEmpty queue the slot, and
 * later calls return false. After the slot is claimed, setPresentationTime refuses any change.
 */
package app.camera.pipeline;

import android.media.MediaCodec;

import app.support.ResourceUtils;

import common.Checks;

import diagnostics.DebugLog;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CodecInputBuffer {

    public final CodecEncoder owner;
    public final MediaCodec codec;
    /**
     * This future is built together with the completer below. submit and queueEmpty settle it,
     * calling completer.b(null) on success or passing the codec's exception to completer.d.
     */
    public final androidx.concurrent.futures.n_2 cancellationFuture;
    public final androidx.concurrent.futures.k_2 completer;
    public final ByteBuffer buffer;
    public final int index;
    /**
     * Set by the first submit or queueEmpty call, so each index is queued at most once.
     */
    public final AtomicBoolean submitted;
    public long timestampUs;
    public boolean endOfStream;

    public CodecInputBuffer(CodecEncoder owner, MediaCodec codec, int index) {
        this.owner = owner;
        this.submitted = new AtomicBoolean(false);
        this.timestampUs = 0L;
        this.endOfStream = false;
        codec.getClass();
        this.codec = codec;
        // A negative index goes to DebugLog.failIndex instead of building a buffer.
        if (index >= 0) {
            this.index = index;
            this.buffer = codec.getInputBuffer(index);
            // The completer is handed out through the reference while the future is built.
            AtomicReference completerReference = new AtomicReference();
            androidx.concurrent.futures.k_2 pendingCompleter = new androidx.concurrent.futures.k_2();
            pendingCompleter.c = new androidx.concurrent.futures.q_2();
            androidx.concurrent.futures.n_2 future = new androidx.concurrent.futures.n_2(pendingCompleter);
            pendingCompleter.b = future;
            pendingCompleter.a = ResourceUtils.class;
            try {
                // This block only stores the completer, and the completer is read back from the
                // reference right after the future is assigned.
                completerReference.set(pendingCompleter);
                pendingCompleter.a = "Terminate InputBuffer";
            } catch (Exception e) {
                future.a(e);
            }
            this.cancellationFuture = future;
            androidx.concurrent.futures.k_2 completer = (androidx.concurrent.futures.k_2) completerReference.get();
            completer.getClass();
            this.completer = completer;
            return;
        }
        DebugLog.failIndex();
        throw null;
    }

    public final boolean submit() {
        androidx.concurrent.futures.k_2 pendingCompleter = this.completer;
        ByteBuffer byteBuffer = this.buffer;
        // getAndSet checks and claims the slot in one atomic step, so two racing callers cannot
        // both queue the same index.
        if (this.submitted.getAndSet(true)) {
            return false;
        }
        try {
            MediaCodec mediaCodec = this.codec;
            int index = this.index;
            // The end-of-stream flag is sent only when endOfStream was set before submitting.
            // Otherwise the flags are 0.
            mediaCodec.queueInputBuffer(index, byteBuffer.position(), byteBuffer.limit(), this.timestampUs, this.endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            pendingCompleter.b(null);
            return true;
        } catch (IllegalStateException e) {
            pendingCompleter.d(e);
            return false;
        }
    }

    public final boolean queueEmpty() {
        androidx.concurrent.futures.k_2 pendingCompleter = this.completer;
        if (this.submitted.getAndSet(true)) {
            return false;
        }
        try {
            // Hands the slot back with zero size, time and flags. Unlike submit, this method
            // returns true even when the codec throws, because the slot already counts as claimed.
            this.codec.queueInputBuffer(this.index, 0, 0, 0L, 0);
            pendingCompleter.b(null);
        } catch (IllegalStateException e) {
            pendingCompleter.d(e);
        }
        return true;
    }

    public final void setPresentationTime(long presentationTimeUs) {
        // Unless the owner opts out, the time first passes through the owner's adjustTimestamp.
        // The non-negative check below applies to the adjusted value, so an adjusted result of -5
        // fails the argument check.
        if (!this.owner.skipsTimestampAdjust) {
            presentationTimeUs = this.owner.adjustTimestamp(presentationTimeUs);
        }
        if (!this.submitted.get()) {
            Checks.checkArgument(presentationTimeUs >= 0);
            this.timestampUs = presentationTimeUs;
            return;
        }
        DebugLog.failState("The buffer is submitted or canceled.");
    }
}
