/*
 * Implements q4_2 by passing each of a() and e() straight to the d3_2 delegate fixed at
 * construction, with no logic of its own.
 */
package app.camera.control;

import app.camera.control.d3_2;
import app.camera.control.q4_2;

/** Forwards both callbacks to a delegate. */
public final class ForwardingCallback implements q4_2 {
    public final d3_2 delegate;

    public ForwardingCallback(d3_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void a() {
        delegate.a();
    }

    @Override
    public final void e() {
        delegate.e();
    }
}
