/*
 * Registers one WakelockHost as the handler of the wakelock pigeon API when attached to an engine,
 * and calls setUp again with null in its place on detach. The activity callbacks keep the host's
 * holder pointing at the current activity and clear it across configuration changes and on detach.
 * A toggle that arrives while it is cleared gets NoActivityException.
 */
package wakelock;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import unnamed.WakelockPlusApi;

/**
 * Sets up the wakelock pigeon API on the engine and hands it the activity while there is one.
 */
public final class WakelockPlusPlugin implements FlutterPlugin, ActivityAware {
    private final WakelockHost host = new WakelockHost();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        WakelockPlusApi.setUp(WakelockPlusApi.INSTANCE, binding.getBinaryMessenger(), host);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        WakelockPlusApi.setUp(WakelockPlusApi.INSTANCE, binding.getBinaryMessenger(), null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        host.holder.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Cleared so the host does not act on the old activity while it is being recreated.
        host.holder.activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        host.holder.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        host.holder.activity = null;
    }
}
