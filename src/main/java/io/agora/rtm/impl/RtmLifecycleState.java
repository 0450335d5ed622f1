/*
 * Names the lifecycle stages in declaration order, from UNINITIALIZED to RELEASED. It exposes them
 * through an EnumEntries built once from values() and reused by getEntries().
 */
package io.agora.rtm.impl;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum RtmLifecycleState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED,
    RELEASING,
    RELEASED;

    private static final EnumEntries<RtmLifecycleState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<RtmLifecycleState> getEntries() {
        return $ENTRIES;
    }
}
