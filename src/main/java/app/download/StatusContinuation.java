/*
 * Keeps the TaskStatus being handled while StatusHandler.processStatus is suspended, and calls
 * processStatus again with itself once resumed.
 */
package app.download;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StatusContinuation extends ContinuationImpl {
    public Object result;
    public final StatusHandler handler;
    public int label;
    public TaskStatus status;

    public StatusContinuation(StatusHandler handler, Continuation completion) {
        super(completion);
        this.handler = handler;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // With the sign bit set, the null status is a placeholder for the one kept in the status
        // field.
        return this.handler.processStatus(null, this);
    }
}
