// Stand-in for Flutter's embedding (io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding): called members only.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import androidx.lifecycle.Lifecycle;
import io.flutter.plugin.common.PluginRegistry;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The activity the engine is attached to, its lifecycle, and its permission results. */
public final class ActivityPluginBinding {
    private final Activity activity;
    private final Lifecycle lifecycle;
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners =
            new CopyOnWriteArrayList<>();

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

    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        permissionListeners.add(listener);
    }

    /** Passes the activity's permission results to every listener; true when one handled them. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (PluginRegistry.RequestPermissionsResultListener listener : permissionListeners) {
            handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
        }
        return handled;
    }
}
