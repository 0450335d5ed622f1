/*
 * Thin wrappers over android.util.Log: errors go out under the "GarriMex" tag or a caller's tag,
 * and json writes one debug entry spread over four labelled lines.
 */
package net.garrimex.utils;

import android.util.Log;

public final class GarriMexLog {
    private static final String TAG = "GarriMex";

    private GarriMexLog() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** One HTTP exchange: title line, request body, request headers, response body. */
    public static void json(String title, String body, String headers, String response) {
        Log.d(TAG, title + "\nbody: " + body + "\nheaders: " + headers + "\nresponse: " + response);
    }
}
