/*
 * Continuation that, when resumed, records the result and re-enters the stored predicate's
 * processAsync with a null input and itself as the continuation.
 */
package app.camera3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelegatingContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final AsyncPredicate predicate;

    public DelegatingContinuation(AsyncPredicate asyncPredicate, Continuation continuationCallback) {
        super(continuationCallback);
        this.predicate = asyncPredicate;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks the call as a resumption for the coroutine state
        // machine, not a fresh start.
        this.label |= Integer.MIN_VALUE;
        return this.predicate.processAsync(null, this);
    }
}
