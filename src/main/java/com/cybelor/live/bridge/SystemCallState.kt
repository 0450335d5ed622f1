/*
 * Maps raw integer call-state codes to SystemCallState entries, returning null for unmatched
 * codes.
 */
package com.cybelor.live.bridge

enum class SystemCallState(
    val raw: Int,
) {
    IDLE(0),
    RINGING(1),
    OFF_HOOK(2),
    UNKNOWN(3),
    ;

    companion object {
        fun ofRaw(raw: Int): SystemCallState? = SystemCallState.entries.firstOrNull { it.raw == raw }
    }
}
