package io.agora.rtm.impl;

import fe.sc_2;

enum RtmLifecycleState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED,
    RELEASING,
    RELEASED;

    /**
     * Built once from values(), so it follows declaration order.
     */
    private static final ki.a_2 $ENTRIES = sc_2.a(values());

    public static ki.a_2 getEntries() {
        return $ENTRIES;
    }
}
