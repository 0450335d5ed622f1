/*
 * Checks the plugin's state replies and their effect on the render kit by sending pigeon messages
 * to the face-beauty host API on a launched DartHost. Work that completes on other threads is
 * polled with waitFor instead of being read at once. The static send, waitFor and detach helpers
 * are shared with the camera and output tests. send returns the raw reply list, waitFor throws
 * AssertionError when the host gives up, and detach blocks until the plugin's teardown counter is
 * zero.
 */
package com.evvemex.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.faceunity.core.faceunity.FURenderKit;
import com.faceunity.core.model.facebeauty.FaceBeauty;
import host.DartHost;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The beauty plugin's state answers, as Dart reaches them over its pigeon channels. */
@RunWith(RobolectricTestRunner.class)
public class FaceBeautyPluginTest {
    /**
     * The channel for a call is API + method name.
     */
    static final String API = "dev.flutter.pigeon.face_beauty.FaceBeautyHostApi.";

    DartHost host;

    @Before
    public void launch() {
        host = DartHost.launch().codec("dev.flutter.pigeon.face_beauty", new FaceBeautyHostApiPigeonCodec());
    }

    @After
    public void detach() {
        detach(host);
    }

    /** Detaches the plugins and waits until the SDK teardown they start has finished. */
    static void detach(DartHost host) {
        // Destroying the engine detaches the plugins and starts their SDK teardown; the private
        // static sdkTeardownCount is then polled by reflection until zero.
        host.engine.destroy();
        waitFor(host, () -> {
            try {
                java.lang.reflect.Field count = FaceBeautyPlugin.class.getDeclaredField("sdkTeardownCount");
                count.setAccessible(true);
                return count.getInt(null) == 0;
            } catch (ReflectiveOperationException e) {
                // A missing field fails the test at once instead of counting as a teardown still
                // in progress.
                throw new AssertionError(e);
            }
        });
    }

    static List<?> send(DartHost host, String method, Object... args) {
        // The reply is a pigeon list: one element on success (null for a void call), three on
        // error.
        return (List<?>) host.send(API + method, args);
    }

    List<?> send(String method, Object... args) {
        return send(host, method, args);
    }

    static void waitFor(DartHost host, BooleanSupplier condition) {
        // host.waitFor returns false when the condition was not met within its own limit.
        if (!host.waitFor(condition)) throw new AssertionError("condition not reached");
    }

    @Test
    public void sdkStartUpRefusedLeavesDetectionUnavailable() {
        // The stand-in's registration refuses (no licence): the code's own failure path runs.
        waitFor(host, () -> send("getFaceDetectionCapability").get(0)
                == FaceBeautyFaceDetectionCapability.UNAVAILABLE);
        // UNAVAILABLE capability means SDK start-up has failed, so the SDK reports not ready, the
        // camera is STOPPED with generation 0 and nothing was rendered.
        assertEquals(false, send("isSdkReady").get(0));
        assertEquals(new FaceBeautyCameraStatus(FaceBeautyCameraState.STOPPED, 0), send("getCameraStatus").get(0));
        assertEquals(0L, send("getRenderedFrameCount").get(0));
    }

    @Test
    public void beautyParamsReachTheBundle() {
        // The render pipeline is enabled first with a 720x1280 size.
        send("setRenderPipelineEnabled", new FaceBeautyRenderPipelineOptions(true, 720L, 1280L, false));
        Map<String, Double> values = new HashMap<>();
        values.put("color_level", 0.7);
        values.put("remove_nasolabial_folds_strength", 0.25);
        values.put("cheek_small", 0.3);
        // An unknown key is sent with the known ones; the call still succeeds with a one-element
        // reply.
        values.put("no_such_key", 9.0);
        Map<String, Boolean> flags = new HashMap<>();
        flags.put("enable_skinseg", true);
        assertEquals(1, send("applyBeautyParams", new FaceBeautyParams(values, flags, "ziran2", 0.5)).size());
        // The bundle is updated asynchronously; once color_level shows, the other values are read
        // without waiting, relying on their landing in the same update.
        waitFor(host, () -> {
            FaceBeauty bundle = FURenderKit.getInstance().getFaceBeauty();
            return bundle != null && bundle.getColorIntensity() == 0.7;
        });
        FaceBeauty bundle = FURenderKit.getInstance().getFaceBeauty();
        // remove_nasolabial_folds_strength lands as the bundle's removeLawPatternIntensity and
        // cheek_small as cheekSmallIntensity.
        assertEquals(0.25, bundle.getRemoveLawPatternIntensity(), 0);
        assertEquals(0.3, bundle.getCheekSmallIntensity(), 0);
        assertTrue(bundle.getEnableSkinSeg());
        assertEquals("ziran2", bundle.getFilterName());

        // An empty filter name keeps the filter; its intensity still applies.
        send("applyBeautyParams", new FaceBeautyParams(new HashMap<>(), new HashMap<>(), "", 0.9));
        waitFor(host, () -> FURenderKit.getInstance().getFaceBeauty().getFilterIntensity() == 0.9);
        assertEquals("ziran2", FURenderKit.getInstance().getFaceBeauty().getFilterName());
        assertEquals(0.7, FURenderKit.getInstance().getFaceBeauty().getColorIntensity(), 0);
    }

    @Test
    public void faceMaskTogglesOnEachApply() {
        send("setRenderPipelineEnabled", new FaceBeautyRenderPipelineOptions(true, 720L, 1280L, false));
        send("prepareFaceMask", true);
        send("applyFaceMask");
        // Each applyFaceMask toggles the prop: one, then none, then one again.
        waitFor(host, () -> FURenderKit.getInstance().getPropContainer().getAllProp().size() == 1);
        send("applyFaceMask");
        waitFor(host, () -> FURenderKit.getInstance().getPropContainer().getAllProp().isEmpty());
        send("applyFaceMask");
        waitFor(host, () -> FURenderKit.getInstance().getPropContainer().getAllProp().size() == 1);
        // Unpreparing drops the mask.
        send("prepareFaceMask", false);
        waitFor(host, () -> FURenderKit.getInstance().getPropContainer().getAllProp().isEmpty());
    }

    @Test
    public void invalidCallRecordingRequestIsRejected() {
        // A window whose start equals its end (5 to 5) is refused with IllegalArgumentException.
        List<?> reply = send("startCallRecordingSession", new FaceBeautyCallRecordingSessionRequest(
                "s1", FaceBeautyCallRecordingSdk.AGORA,
                List.of(new FaceBeautyCallRecordingWindow("w1", 5L, 5L, "/tmp/w1.mp4"))));
        assertEquals(3, reply.size());
        assertEquals("IllegalArgumentException", reply.get(0));
        assertTrue(String.valueOf(reply.get(1)).contains("Call recording window range is invalid: w1"));
        // Without an engine, finishing reports success.
        assertEquals(1, send("finishCallRecordingSession", "s1").size());
        // No camera status message was posted: the rejected request never touched the camera.
        assertFalse(host.received.stream().anyMatch(m -> m.channel.contains("onCameraStatusChanged")));
    }
}
