package activity.support;

import lambda.UnaryFunction;

/**
 * Pairs an integer with a handler; both are fixed at construction.
 */
public final class TaggedHandler {
    public final int value;
    public final UnaryFunction handler;

    public TaggedHandler(int i, UnaryFunction function1) {
        this.value = i;
        this.handler = function1;
    }
}
