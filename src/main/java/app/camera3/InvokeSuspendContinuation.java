/*
 * Continuation that, when resumed, stores the result and calls the sequencer's processCaptures
 * again. It passes null and zero for the other arguments and itself as the continuation, so the
 * resumed state comes from this object.
 */
package app.camera3;

import continuations.ContinuationCallback;

public final class InvokeSuspendContinuation extends ContinuationCallback {
    public boolean savedFlag;
    public int label;
    public Object result;
    public final CaptureSequencer sequencer;

    public InvokeSuspendContinuation(CaptureSequencer captureSequencer, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.sequencer = captureSequencer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label tells processCaptures it is resuming from this continuation rather
        // than starting anew.
        this.label |= Integer.MIN_VALUE;

        return this.sequencer.processCaptures(null, 0, null, 0, 0, 0, this);
    }
}
