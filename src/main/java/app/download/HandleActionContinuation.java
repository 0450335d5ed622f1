/*
 * Saves the suspended state of NotificationReceiver.handleAction, including a saved value, a
 * context, params and text, and calls that method again on resumption.
 */
package app.download;

import android.content.Context;

import com.bbflight.background_downloader.NotificationReceiver;

public final class HandleActionContinuation extends ji.c_2 {
    public Object result;
    public final NotificationReceiver receiver;
    public int label;
    public Object savedValue;
    public Context context;
    public TaskParams params;
    public String text;

    public HandleActionContinuation(NotificationReceiver receiver, hi.c_2 completion) {
        super(completion);
        this.receiver = receiver;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks a resumption, so the four null arguments are placeholders and
        // this object carries the state.
        this.label |= Integer.MIN_VALUE;
        return this.receiver.handleAction(null, null, null, null, this);
    }
}
