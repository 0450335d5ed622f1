/*
 * Maps an integer index to one factory or constructor call and returns its result as a Function0,
 * so one class can stand in for many no-argument suppliers. Each instance is fixed to one index at
 * construction, and every invoke() repeats the same call. Indexes 0 to 28 each pick their own
 * call, and any other value, negatives included, falls to the default branch. Results include
 * message codecs, controllers, a view factory and setup or teardown results. The caller must cast
 * the Object result to what it expects for the index it chose.
 */
package unnamed;

import com.evdedex.rtc.AgoraRtcController;
import com.evdedex.rtc.AgoraRtcPlugin;
import com.evdedex.rtc.pigeon.AgoraRtcHostApi;
import com.cybelor.ai_help.bridge.GarriMexHostApi;
import com.cybelor.live.bridge.CallCameraForegroundCallbackApi;
import com.cybelor.live.bridge.CallCameraForegroundHostApi;
import com.cybelor.live.bridge.CallNotificationCallbackApi;
import com.cybelor.live.bridge.CallNotificationHostApi;
import com.cybelor.live.bridge.EnvironmentGateHostApi;
import com.cybelor.live.bridge.KeepAliveCallbackApi;
import com.cybelor.live.bridge.KeepAliveHostApi;
import com.cybelor.live.bridge.SystemCallStateCallbackApi;
import com.cybelor.live.bridge.SystemCallStateHostApi;
import com.cybelor.live.bridge.notification.NativeNotificationCallbackApi;
import com.cybelor.live.bridge.notification.NativeNotificationHostApi;
import com.zallavan.header.bridge.EveHeaderFlutterApi;
import com.zallavan.header.bridge.EveHeaderHostApi;
import com.evvemex.beauty.FaceBeautyFlutterApi;
import com.evvemex.beauty.FaceBeautyHostApi;
import com.evvemex.beauty.FaceBeautyPlugin;
import com.evvemex.beauty.FaceBeautyRtcBridge;
import com.evvemex.beauty.FaceBeautySdkInitializer;
import com.evvemex.beauty.texture.output.RecordingCoordinator;
import com.evvemex.beauty.texture.render.OffscreenRenderer;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;

import functions.Function0;

public final class ServiceFactory implements Function0 {

    /**
     * Selects the branch in invoke(). It is final, so an instance always yields results from the
     * same call.
     */
    public final int index;

    public ServiceFactory(int index) {
        this.index = index;
    }

    /**
     * Runs the chosen call on every invocation with no caching. Index 0 therefore returns a new
     * codec each time; for the others it depends on the called factory.
     */
    @Override
    public final Object invoke() {
        Object result;
        switch (index) {
            // Index 0 builds a WakelockMessageCodec, the codec that adds ToggleMessage and
            // IsEnabledMessage to the standard Flutter codec.
            case (0):
                result = new WakelockMessageCodec();
                return result;
            // Indexes 1 to 3 come from the RTC controller and plugin classes: a default
            // controller, a controller made by the plugin, and a factory for remote views.
            case (1):
                result = AgoraRtcController.createDefault();
                return result;
            case (2):
                result = AgoraRtcPlugin.createController();
                return result;
            case (3):
                result = AgoraRtcPlugin.createRemoteViewFactory();
                return result;
            // Indexes 4 to 20 all return a codec. Host APIs supply theirs through a Companion
            // createCodec. Callback and Flutter-side APIs use a static createCodec instead.
            case (4):
                result = AgoraRtcHostApi.Companion.createCodec();
                return result;
            case (5):
                result = GarriMexHostApi.Companion.createCodec();
                return result;
            case (6):
                result = CallCameraForegroundCallbackApi.createCodec();
                return result;
            case (7):
                result = CallCameraForegroundHostApi.Companion.createCodec();
                return result;
            case (8):
                result = CallNotificationCallbackApi.createCodec();
                return result;
            case (9):
                result = CallNotificationHostApi.Companion.createCodec();
                return result;
            case (10):
                result = EnvironmentGateHostApi.Companion.createCodec();
                return result;
            case (11):
                result = KeepAliveCallbackApi.createCodec();
                return result;
            case (12):
                result = KeepAliveHostApi.Companion.createCodec();
                return result;
            case (13):
                result = SystemCallStateCallbackApi.createCodec();
                return result;
            case (14):
                result = SystemCallStateHostApi.Companion.createCodec();
                return result;
            case (15):
                result = NativeNotificationCallbackApi.createCodec();
                return result;
            case (16):
                result = NativeNotificationHostApi.Companion.createCodec();
                return result;
            case (17):
                result = EveHeaderFlutterApi.createCodec();
                return result;
            case (18):
                result = EveHeaderHostApi.Companion.createCodec();
                return result;
            case (19):
                result = FaceBeautyFlutterApi.createCodec();
                return result;
            case (20):
                result = FaceBeautyHostApi.Companion.createCodec();
                return result;
            // Indexes 21 to 27 reach the face-beauty and texture classes. They cover plugin
            // teardown, a frame sink and a gateway from the RTC bridge, the SDK initializer, a
            // default recording coordinator and two calls on the offscreen renderer.
            case (21):
                result = FaceBeautyPlugin.finishTeardownUnit();
                return result;
            case (22):
                result = FaceBeautyRtcBridge.createAgoraFrameSink();
                return result;
            case (23):
                result = FaceBeautyRtcBridge.createZegoGateway();
                return result;
            case (24):
                result = FaceBeautySdkInitializer.unitResult();
                return result;
            case (25):
                result = RecordingCoordinator.createDefault();
                return result;
            case (26):
                result = OffscreenRenderer.forwardEmptyUnit();
                return result;
            case (27):
                result = OffscreenRenderer.forwardEmptyUnitInit();
                return result;
            // Index 28 calls c() on CrashlyticsWorkers.Companion, while the default branch below
            // calls a() on it.
            case (28):
                result = CrashlyticsWorkers.Companion.c();
                return result;
            // Every index outside 0 to 28, such as 29 or -1, lands here rather than throwing.
            default: {
                result = CrashlyticsWorkers.Companion.a();
                return result;
            }
        }
    }
}
