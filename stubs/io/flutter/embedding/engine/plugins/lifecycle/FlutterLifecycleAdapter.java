// Stand-in for Flutter's flutter_plugin_android_lifecycle (io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter): called members only.
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/** Gives plugins the activity's androidx Lifecycle. */
public final class FlutterLifecycleAdapter {
    private FlutterLifecycleAdapter() {
    }

    public static Lifecycle getActivityLifecycle(ActivityPluginBinding binding) {
        return (Lifecycle) binding.getLifecycle();
    }
}
