/*
 * Packs an AgoraRtmHostApiImpl, an l_2 value and an opcode into one object implementing ri.a_2, so
 * that a deferred step can be passed around and run later through invoke(). invoke() switches on
 * the opcode and calls one static method, either on AgoraRtmHostApiImpl itself or on one of the
 * AgoraRtmHostApiImpl$… classes. It passes the stored impl and l_2 value and returns that method's
 * result unchanged. All three fields are final, so each instance always runs the same step with
 * the same arguments.
 */
package io.agora.rtm.impl;

import ri.l_2;

public final class AgoraRtmHostApiImplAction implements ri.a_2 {
    // Selects which deferred action invoke() runs
    public final int opcode;
    /**
     * Passed as the first argument to every target method.
     */
    public final AgoraRtmHostApiImpl impl;
    /**
     * Passed as the second argument to every target method, untouched here.
     */
    public final l_2 continuation;

    public AgoraRtmHostApiImplAction(AgoraRtmHostApiImpl impl, l_2 continuation, int opcode) {
        this.opcode = opcode;
        this.impl = impl;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke() {
        // Opcodes 0 to 8 call AgoraRtmHostApiImpl, 9 to 11 call callbackFor$1, 12 to 14 call
        // cancelCallInvite$2$1, 15 and 16 call login$2$1, 17 to 19 call logout$2$1, and 20 onward
        // call sendCallInvite$2$2$1. An opcode used to build an instance must keep meaning the
        // step listed here.
        switch (this.opcode) {
            case 0:
                return AgoraRtmHostApiImpl.sendCallInviteFailed(this.impl, this.continuation);
            case 1:
                return AgoraRtmHostApiImpl.acceptCallInviteFailed(this.impl, this.continuation);
            case 2:
                return AgoraRtmHostApiImpl.initializeFailed(this.impl, this.continuation);
            case 3:
                return AgoraRtmHostApiImpl.rejectCallInviteFailed(this.impl, this.continuation);
            case 4:
                return AgoraRtmHostApiImpl.cancelCallInviteFailed(this.impl, this.continuation);
            case 5:
                return AgoraRtmHostApiImpl.cancelCallInviteTask(this.impl, this.continuation);
            case 6:
                return AgoraRtmHostApiImpl.logoutTask(this.impl, this.continuation);
            case 7:
                return AgoraRtmHostApiImpl.logoutCompleteTask(this.impl, this.continuation);
            case 8:
                return AgoraRtmHostApiImpl.loginFailed(this.impl, this.continuation);
            case 9:
                return AgoraRtmHostApiImpl$callbackFor$1.notifyFailureComplete(this.impl, this.continuation);
            case 10:
                return AgoraRtmHostApiImpl$callbackFor$1.notifyFailureFailed(this.impl, this.continuation);
            case 11:
                return AgoraRtmHostApiImpl$callbackFor$1.notifySuccessFailed(this.impl, this.continuation);
            case 12:
                return AgoraRtmHostApiImpl$cancelCallInvite$2$1.notifyFailureComplete(this.impl, this.continuation);
            case 13:
                return AgoraRtmHostApiImpl$cancelCallInvite$2$1.notifyFailureFailed(this.impl, this.continuation);
            case 14:
                return AgoraRtmHostApiImpl$cancelCallInvite$2$1.notifySuccessFailed(this.impl, this.continuation);
            case 15:
                return AgoraRtmHostApiImpl$login$2$1.onFailureFailed(this.impl, this.continuation);
            case 16:
                return AgoraRtmHostApiImpl$login$2$1.onSuccessFailed(this.impl, this.continuation);
            case 17:
                return AgoraRtmHostApiImpl$logout$2$1.onFailureFailed(this.impl, this.continuation);
            case 18:
                return AgoraRtmHostApiImpl$logout$2$1.onFailureComplete(this.impl, this.continuation);
            case 19:
                return AgoraRtmHostApiImpl$logout$2$1.onSuccessFailed(this.impl, this.continuation);
            case 20:
                return AgoraRtmHostApiImpl$sendCallInvite$2$2$1.onFailureFailed(this.impl, this.continuation);
            case 21:
                return AgoraRtmHostApiImpl$sendCallInvite$2$2$1.onFailureComplete(this.impl, this.continuation);
            // Opcode 22 and any value outside 0 to 21 land here. For example, 22 and 99 both run
            // sendCallInvite$2$2$1.onSuccessFailed.
            default:
                return AgoraRtmHostApiImpl$sendCallInvite$2$2$1.onSuccessFailed(this.impl, this.continuation);
        }
    }
}
