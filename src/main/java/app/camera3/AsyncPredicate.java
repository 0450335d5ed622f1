/*
 * Pairs a synchronous boolean check with an asynchronous counterpart that takes a capture input
 * and a continuation.
 */
package app.camera3;

import app.camera.CaptureInput;
import kotlin.coroutines.Continuation;

public abstract interface AsyncPredicate {
    public abstract boolean check();
    public abstract Object processAsync(CaptureInput input, Continuation continuation);
}
