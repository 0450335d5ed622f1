/*
 * Adapts one delegate object to four Flutter and camera callback interfaces, so one small class
 * can serve many generated handlers. The delegate is stored untyped and cast inside each callback.
 * addListener treats it as an ActivityPluginBinding and onResult as a
 * SystemServicesManager.PermissionsResultListener. onMessage and reply cast it to the host or
 * Flutter API that kind selects before handing the message over. The creator must pair each kind
 * with a delegate of the matching type and call only the callbacks that fit, because a mismatch
 * shows up as ClassCastException on the first call.
 */
package io.flutter.plugins.camerax;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.PluginRegistry;

public final class CameraChannelAdapter implements CameraPermissionsManager.PermissionsRegistry, CameraPermissionsManager.ResultCallback,
        BasicMessageChannel.MessageHandler, BasicMessageChannel.Reply {
    // Selects which host or Flutter API the message and reply callbacks go to.
    public final int kind;
    /**
     * Untyped so one field can hold any of the targets; its real type must match both kind and the
     * callback that will be invoked.
     */
    public final Object delegate;

    public CameraChannelAdapter(Object delegate, int kind) {
        this.kind = kind;

        this.delegate = delegate;
    }

    /**
     * Ignores kind and works only when delegate is an ActivityPluginBinding; the listener is
     * registered directly on it.
     */
    @Override
    public void addListener(PluginRegistry.RequestPermissionsResultListener listener) {
        ((ActivityPluginBinding) delegate).addRequestPermissionsResultListener(listener);
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply callback) {
        // Host API kinds are 2, 3, 11, 14, 15, 17, 19, 21 and 24. Every other kind, reply kinds
        // included, falls to the PendingRecordingHostApi branch, so a reply-kind instance used as
        // a message handler casts its delegate to PendingRecordingHostApi. Each branch passes
        // message and callback on unchanged and leaves decoding and answering to the generated
        // routine.
        switch (kind) {
            case 2: GeneratedCameraXLibrary.AnalyzerHostApi.a((GeneratedCameraXLibrary.AnalyzerHostApi) delegate, message, callback); break;
            case 3: GeneratedCameraXLibrary.AspectRatioStrategyHostApi.a((GeneratedCameraXLibrary.AspectRatioStrategyHostApi) delegate, message, callback); break;
            case 11: GeneratedCameraXLibrary.CaptureRequestOptionsHostApi.a((GeneratedCameraXLibrary.CaptureRequestOptionsHostApi) delegate, message, callback); break;
            case 14: GeneratedCameraXLibrary.FallbackStrategyHostApi.a((GeneratedCameraXLibrary.FallbackStrategyHostApi) delegate, message, callback); break;
            case 15: GeneratedCameraXLibrary.FocusMeteringActionHostApi.a((GeneratedCameraXLibrary.FocusMeteringActionHostApi) delegate, message, callback); break;
            case 17: GeneratedCameraXLibrary.FocusMeteringResultHostApi.a((GeneratedCameraXLibrary.FocusMeteringResultHostApi) delegate, message, callback); break;
            case 19: GeneratedCameraXLibrary.InstanceManagerHostApi.a((GeneratedCameraXLibrary.InstanceManagerHostApi) delegate, message, callback); break;
            case 21: GeneratedCameraXLibrary.JavaObjectHostApi.a((GeneratedCameraXLibrary.JavaObjectHostApi) delegate, message, callback); break;
            case 24: GeneratedCameraXLibrary.ObserverHostApi.a((GeneratedCameraXLibrary.ObserverHostApi) delegate, message, callback); break;
            default: GeneratedCameraXLibrary.PendingRecordingHostApi.a((GeneratedCameraXLibrary.PendingRecordingHostApi) delegate, message, callback); break;
        }
    }

    /**
     * Ignores kind and treats delegate as a SystemServicesManager.PermissionsResultListener.
     */
    @Override
    public void onResult(CameraPermissionsError resultId) {
        SystemServicesManager.a((SystemServicesManager.PermissionsResultListener) delegate, resultId);
    }

    @Override
    public void reply(Object message) {
        // Reply kinds are 4 to 10, 12, 13, 16, 18, 20, 22, 23, 26, 27 and 28, none shared with
        // onMessage. Any other value, such as 29, reaches the RecordingFlutterApi branch.
        switch (kind) {
            case 4: GeneratedCameraXLibrary.Camera2CameraInfoFlutterApi.a((GeneratedCameraXLibrary.Camera2CameraInfoFlutterApi.Reply) delegate, message); break;
            case 5: GeneratedCameraXLibrary.CameraControlFlutterApi.a((GeneratedCameraXLibrary.CameraControlFlutterApi.Reply) delegate, message); break;
            case 6: GeneratedCameraXLibrary.CameraFlutterApi.a((GeneratedCameraXLibrary.CameraFlutterApi.Reply) delegate, message); break;
            case 7: GeneratedCameraXLibrary.CameraInfoFlutterApi.a((GeneratedCameraXLibrary.CameraInfoFlutterApi.Reply) delegate, message); break;
            case 8: GeneratedCameraXLibrary.CameraSelectorFlutterApi.a((GeneratedCameraXLibrary.CameraSelectorFlutterApi.Reply) delegate, message); break;
            case 9: GeneratedCameraXLibrary.CameraStateErrorFlutterApi.a((GeneratedCameraXLibrary.CameraStateErrorFlutterApi.Reply) delegate, message); break;
            case 10: GeneratedCameraXLibrary.CameraStateFlutterApi.a((GeneratedCameraXLibrary.CameraStateFlutterApi.Reply) delegate, message); break;
            case 12: GeneratedCameraXLibrary.DeviceOrientationManagerFlutterApi.a((GeneratedCameraXLibrary.DeviceOrientationManagerFlutterApi.Reply) delegate, message); break;
            case 13: GeneratedCameraXLibrary.ExposureStateFlutterApi.a((GeneratedCameraXLibrary.ExposureStateFlutterApi.Reply) delegate, message); break;
            case 16: GeneratedCameraXLibrary.FocusMeteringResultFlutterApi.a((GeneratedCameraXLibrary.FocusMeteringResultFlutterApi.Reply) delegate, message); break;
            case 18: GeneratedCameraXLibrary.ImageProxyFlutterApi.a((GeneratedCameraXLibrary.ImageProxyFlutterApi.Reply) delegate, message); break;
            case 20: GeneratedCameraXLibrary.JavaObjectFlutterApi.a((GeneratedCameraXLibrary.JavaObjectFlutterApi.Reply) delegate, message); break;
            case 22: GeneratedCameraXLibrary.LiveDataFlutterApi.a((GeneratedCameraXLibrary.LiveDataFlutterApi.Reply) delegate, message); break;
            case 23: GeneratedCameraXLibrary.ObserverFlutterApi.a((GeneratedCameraXLibrary.ObserverFlutterApi.Reply) delegate, message); break;
            case 26: GeneratedCameraXLibrary.PlaneProxyFlutterApi.a((GeneratedCameraXLibrary.PlaneProxyFlutterApi.Reply) delegate, message); break;
            case 27: GeneratedCameraXLibrary.ProcessCameraProviderFlutterApi.a((GeneratedCameraXLibrary.ProcessCameraProviderFlutterApi.Reply) delegate, message); break;
            case 28: GeneratedCameraXLibrary.RecorderFlutterApi.a((GeneratedCameraXLibrary.RecorderFlutterApi.Reply) delegate, message); break;
            default: GeneratedCameraXLibrary.RecordingFlutterApi.a((GeneratedCameraXLibrary.RecordingFlutterApi.Reply) delegate, message); break;
        }
    }
}
