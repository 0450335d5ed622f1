// Stand-in for Flutter's embedding (io.flutter.plugin.common.PluginRegistry): called members only.
package io.flutter.plugin.common;

import android.content.Intent;

/** Only the listener types plugins implement. */
public interface PluginRegistry {
    /** Gets the activity's new intents; true when it handled the intent. */
    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
