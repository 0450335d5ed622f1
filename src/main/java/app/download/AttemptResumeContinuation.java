/*
 * Keeps the saved state of a suspended NotificationReceiver.attemptResume call and re-enters that
 * method once the suspension completes.
 */
package app.download;

import com.bbflight.background_downloader.NotificationReceiver;

public final class AttemptResumeContinuation extends ji.c_2 {
    public Object result;
    public final NotificationReceiver receiver;
    public int label;
    public TaskParams params;
    public String text;

    public AttemptResumeContinuation(NotificationReceiver receiver, hi.c_2 completion) {
        super(completion);
        this.receiver = receiver;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The set sign bit marks the next call as a resumption, so the null arguments are
        // placeholders and this object is passed instead.
        this.label |= Integer.MIN_VALUE;
        return this.receiver.attemptResume(null, null, null, null, this);
    }
}
