// Stand-in for Flutter's embedding (io.flutter.embedding.engine.FlutterJNI): called members only.
package io.flutter.embedding.engine;

import android.util.Log;

/** The engine's native interface; here only its log entry. */
public final class FlutterJNI {
    private FlutterJNI() {
    }

    /** Writes message to the Android log. */
    public static void a(String message) {
        Log.i("flutter", message);
    }
}
