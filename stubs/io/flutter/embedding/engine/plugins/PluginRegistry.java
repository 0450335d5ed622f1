// Stand-in for Flutter's embedding (io.flutter.embedding.engine.plugins.PluginRegistry): called members only.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.util.Log;
import androidx.lifecycle.Lifecycle;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugins of one engine, one per class. add attaches a plugin to the engine, and to the
 * activity if there is one; attachToActivity and detachFromActivity tell the ActivityAware ones.
 * Main thread only.
 */
public final class PluginRegistry {
    private static final String TAG = "PluginRegistry";

    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private ActivityPluginBinding activityBinding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    /** Attaches plugin; a second plugin of the same class is ignored. */
    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            Log.w(TAG, plugin.getClass().getName() + " is already registered with this engine");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    /** Detaches every plugin, from the activity first, then from the engine. */
    public void removeAll() {
        List<FlutterPlugin> all = new ArrayList<>(plugins.values());
        for (FlutterPlugin plugin : all) {
            plugins.remove(plugin.getClass());
            if (plugin instanceof ActivityAware && activityBinding != null) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(binding);
        }
    }

    /** Gives activity to the ActivityAware plugins, detaching an earlier one first. */
    public void attachToActivity(Activity activity, Lifecycle lifecycle) {
        detachFromActivity();
        activityBinding = new ActivityPluginBinding(activity, lifecycle);
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void detachFromActivity() {
        if (activityBinding == null) {
            return;
        }
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activityBinding = null;
    }
}
