/*
 * Preserves the attempt number and wait time of a suspended RetryHandler.retry call across
 * suspension and re-enters retry on resumption.
 */
package app.download;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
    public Object result;
    public final RetryHandler handler;
    public int label;
    public int attempt;
    public long waitTime;

    public RetryContinuation(RetryHandler handler, Continuation completion) {
        super(completion);
        this.handler = handler;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The 0 passed here is a placeholder; the attempt in progress stays in the attempt field.
        return this.handler.retry(0, this);
    }
}
