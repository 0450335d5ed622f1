/*
 * Puts plain text on the system clipboard as the primary clip, labelled "GarriMex", replacing
 * whatever clip was there.
 */
package net.garrimex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtil {
    private ClipboardUtil() {
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("GarriMex", text));
    }
}
