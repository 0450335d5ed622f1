package app.camera3;

import continuations.ContinuationCallback;

public final class DelegatingContinuation extends ContinuationCallback {
    public int label;
    public Object result;
    public final AsyncPredicateImpl predicate;

    public DelegatingContinuation(AsyncPredicateImpl asyncPredicate, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.predicate = asyncPredicate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so processAsync continues from the saved label and ignores
        // its null input.
        this.label |= Integer.MIN_VALUE;
        return this.predicate.processAsync(null, this);
    }
}
