/*
 * Names three notification channel kinds with integer raw codes; ofRaw returns null for an
 * unmatched code.
 */
package com.cybelor.live.bridge.notification

enum class NativeChannelType(val raw: Int) {
    IM(0),
    UPDATE(1),
    BUSINESS(2);

    companion object {
        fun ofRaw(raw: Int): NativeChannelType? {
            return values().firstOrNull { it.raw == raw }
        }
    }

}
