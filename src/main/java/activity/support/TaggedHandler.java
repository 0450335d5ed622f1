/*
 * Pairs an integer value with a Function1 handler. Both are fixed at construction and exposed as
 * public fields.
 */
package activity.support;

import kotlin.jvm.functions.Function1;

public final class TaggedHandler {
    public final int value;
    public final Function1 handler;

    public TaggedHandler(int i, Function1 function1) {
        this.value = i;
        this.handler = function1;
    }
}
