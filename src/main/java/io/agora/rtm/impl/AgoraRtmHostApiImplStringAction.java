/*
 * Defers an accept or reject call-invite step that needs a String name along with the
 * AgoraRtmHostApiImpl and an l_2 value. invoke() forwards all three to the static task method
 * picked by opcode and returns its result.
 */
package io.agora.rtm.impl;

import ri.l_2;

public final class AgoraRtmHostApiImplStringAction implements ri.a_2 {
    // Selects which deferred action invoke() runs
    public final int opcode;
    public final AgoraRtmHostApiImpl impl;
    public final l_2 continuation;
    public final String name;

    public AgoraRtmHostApiImplStringAction(AgoraRtmHostApiImpl impl, l_2 continuation, String name, int opcode) {
        this.opcode = opcode;
        this.impl = impl;
        this.continuation = continuation;
        this.name = name;
    }

    @Override
    public final Object invoke() {
        // Only opcode 0 accepts. Every other value, such as 1 or 5, rejects.
        switch (this.opcode) {
            case 0: {
                l_2 callback = this.continuation;
                String name = this.name;
                return AgoraRtmHostApiImpl.acceptCallInviteTask(this.impl, callback, name);
            }
            default: {
                l_2 callback = this.continuation;
                String name = this.name;
                return AgoraRtmHostApiImpl.rejectCallInviteTask(this.impl, callback, name);
            }
        }
    }
}
