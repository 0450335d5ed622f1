// Stand-in for Flutter's embedding (io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding): called members only.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import androidx.lifecycle.Lifecycle;

/** The activity the engine is attached to, and its lifecycle. */
public final class ActivityPluginBinding {
    private final Activity activity;
    private final Lifecycle lifecycle;

    public ActivityPluginBinding(Activity activity, Lifecycle lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The activity's androidx Lifecycle, typed Object; FlutterLifecycleAdapter gives it typed. */
    public Object getLifecycle() {
        return lifecycle;
    }
}
