/*
 * Static helpers that normalise strings taken from notification payloads and derive notification
 * ids. Each string helper trims its input and treats null or whitespace-only values as absent,
 * returning either a fallback or null.
 */
package com.cybelor.live.notification;

import kotlin.text.StringsKt;

public final class CreamNotificationPayloads {
    public static final CreamNotificationPayloads INSTANCE = new CreamNotificationPayloads();

    private CreamNotificationPayloads() {
    }

    public static String nonBlank(String value, String fallback) {
        String trimmed = value == null ? null : StringsKt.trim((CharSequence) value).toString();
        if (trimmed == null || trimmed.length() == 0) {
            return fallback;
        }
        return trimmed;
    }

    public static String safeSenderId(String raw) {
        String trimmed = raw != null ? StringsKt.trim((CharSequence) raw).toString() : null;
        if (trimmed != null && trimmed.length() != 0) {
            return trimmed;
        }
        return null;
    }

    public static String safeTag(String raw) {
        String trimmed = raw != null ? StringsKt.trim((CharSequence) raw).toString() : null;
        if (trimmed == null || trimmed.length() == 0) {
            return null;
        }
        return trimmed;
    }

    /** Uses the requested id when positive, otherwise a non-zero positive hash of the key. */
    public static int stableNotificationId(int requestedId, String stableKey) {
        // stableKey must be non-null when requestedId is zero or negative, or hashCode throws.
        if (requestedId > 0) {
            return requestedId;
        }
        int hash = stableKey.hashCode();
        // Math.abs(Integer.MIN_VALUE) is still negative, so that hash is caught first; otherwise a
        // hash of -42 gives the id 42.
        if (hash == Integer.MIN_VALUE) {
            return 1;
        }
        int positive = Math.abs(hash);
        // A zero hash maps to 1 so the derived id is always positive.
        return positive == 0 ? 1 : positive;
    }
}
