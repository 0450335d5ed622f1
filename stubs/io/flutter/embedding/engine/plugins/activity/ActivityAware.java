// Stand-in for Flutter's embedding (io.flutter.embedding.engine.plugins.activity.ActivityAware): called members only.
package io.flutter.embedding.engine.plugins.activity;

/** A plugin told when the engine gets and loses an activity. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
