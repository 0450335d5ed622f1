/*
 * Opens a URL in whichever activity handles ACTION_VIEW; NEW_TASK lets a non-activity context
 * start it.
 */
package net.garrimex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    public static void openWithBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
