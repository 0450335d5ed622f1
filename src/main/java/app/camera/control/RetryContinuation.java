/*
 * Continuation for n0_2.a. invokeSuspend stores the incoming result, sets the sign bit of
 * stateBits, and calls owner.a again with a null first argument and this object.
 */
package app.camera.control;

import app.camera.control.n0_2;

public final class RetryContinuation extends ji.c_2 {
    public a0.s_2 session;
    public c1.e_2 sessionState;
    public Object pendingValue;
    public Object result;
    public int stateBits;
    public final n0_2 owner;

    public RetryContinuation(n0_2 owner, ji.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateBits |= -2_147_483_648;
        return owner.a(null, this);
    }
}
