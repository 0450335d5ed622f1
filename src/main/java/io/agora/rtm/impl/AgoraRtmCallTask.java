/*
 * Defers one call into AgoraRtmHostApiImpl$createCallEventListener$1 until invoke() runs. It
 * carries the host and two strings captured at construction, and kind picks which of two static
 * routines receives them.
 */
package io.agora.rtm.impl;

import ri.a_2;

public final class AgoraRtmCallTask implements a_2 {
    /**
     * Only 0 selects s; every other value, negative ones included, falls to j.
     */
    public final int kind;

    public final AgoraRtmHostApiImpl host;
    public final String name;
    public final String text;

    public AgoraRtmCallTask(
        AgoraRtmHostApiImpl host,
        String name,
        String text,
        int kind
    ) {
        this.kind = kind;

        this.host = host;
        this.name = name;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return AgoraRtmHostApiImpl$createCallEventListener$1.s(host, name, text);
            default: return AgoraRtmHostApiImpl$createCallEventListener$1.j(host, name, text);
        }
    }
}
