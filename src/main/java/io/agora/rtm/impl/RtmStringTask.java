/*
 * Holds a host and one string so that a later invoke() can hand both to one of six static routines
 * on AgoraRtmHostApiImpl$createCallEventListener$1.
 */
package io.agora.rtm.impl;

import ri.a_2;

public final class RtmStringTask implements a_2 {
    public final int kind;

    public final AgoraRtmHostApiImpl host;
    public final String name;

    public RtmStringTask(
        AgoraRtmHostApiImpl host,
        String name,
        int kind
    ) {
        this.kind = kind;

        this.host = host;
        this.name = name;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 4 map to h, p, l, x and g in that order; every other value, including 5 and
        // negatives, runs m.
        switch (kind) {
            case 0: return AgoraRtmHostApiImpl$createCallEventListener$1.h(host, name);
            case 1: return AgoraRtmHostApiImpl$createCallEventListener$1.p(host, name);
            case 2: return AgoraRtmHostApiImpl$createCallEventListener$1.l(host, name);
            case 3: return AgoraRtmHostApiImpl$createCallEventListener$1.x(host, name);
            case 4: return AgoraRtmHostApiImpl$createCallEventListener$1.g(host, name);
            default: return AgoraRtmHostApiImpl$createCallEventListener$1.m(host, name);
        }
    }
}
