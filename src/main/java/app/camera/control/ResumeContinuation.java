/*
 * Continuation for r2_2.b. invokeSuspend stores the incoming result, sets the sign bit of
 * stateBits, and calls owner.b again with null and zero arguments and this object as its last
 * argument.
 */
package app.camera.control;

import app.camera.control.r2_2;
import app.camera.control.s1_2;

public final class ResumeContinuation extends ji.c_2 {
    public String cameraId;
    public s1_2 session;
    public AudioRestrictionController restriction;
    public int attempt;
    public long delayMillis;
    public Object result;
    public int stateBits;
    public final r2_2 owner;

    public ResumeContinuation(r2_2 owner, ji.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateBits |= -2_147_483_648;
        return owner.b(null, 0, 0L, null, null, this);
    }
}
