/*
 * Defers a step that needs only the AgoraRtmHostApiImpl. invoke() calls the static method picked
 * by opcode with impl as its sole argument and returns that result.
 */
package io.agora.rtm.impl;

public final class AgoraRtmHostApiImplSupplier implements ri.a_2 {
    // Selects which deferred action invoke() runs
    public final int opcode;
    public final AgoraRtmHostApiImpl impl;

    public AgoraRtmHostApiImplSupplier(AgoraRtmHostApiImpl impl, int opcode) {
        this.opcode = opcode;
        this.impl = impl;
    }

    @Override
    public final Object invoke() {
        // Opcode 0 runs releaseTask. Opcodes 1 to 4 run the createClientListener$1 token notify
        // and task methods. Every other value, including 5, runs login$2$1.onFailureExpiredNotify.
        switch (this.opcode) {
            case 0:
                return AgoraRtmHostApiImpl.releaseTask(this.impl);
            case 1:
                return AgoraRtmHostApiImpl$createClientListener$1.onWillExpireNotify(this.impl);
            case 2:
                return AgoraRtmHostApiImpl$createClientListener$1.onTokenExpiredNotify(this.impl);
            case 3:
                return AgoraRtmHostApiImpl$createClientListener$1.onWillExpireTask(this.impl);
            case 4:
                return AgoraRtmHostApiImpl$createClientListener$1.onTokenExpiredTask(this.impl);
            default:
                return AgoraRtmHostApiImpl$login$2$1.onFailureExpiredNotify(this.impl);
        }
    }
}
