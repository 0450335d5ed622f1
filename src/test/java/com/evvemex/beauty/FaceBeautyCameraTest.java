/*
 * Drives the camera chain end to end through the plugin's pigeon host API. Each test launches a
 * DartHost with the face-beauty and Agora codecs, sends host calls through the shared send helper
 * and advances the host clock so camera and render work can run. State is read back either by
 * direct calls such as getCameraStatus or from the messages the plugin posts to its Flutter API.
 * startStreamingPreview is the common prefix that brings the camera to STREAMING, and teardown
 * destroys the engine, waits for SDK teardown and destroys the Zego engine.
 */
package com.evvemex.beauty;

import static com.evvemex.beauty.FaceBeautyPluginTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.camera.core.CameraDevices;
import androidx.camera.core.CameraState;
import com.evdedex.rtc.AgoraEngineHolder;
import com.evdedex.rtc.pigeon.AgoraInitRequest;
import com.evdedex.rtc.pigeon.AgoraRtcHostApi;
import host.DartHost;
import im.zego.zegoexpress.ZegoExpressEngine;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera chain from the plugin's API: camera, preview texture, renderer, RTC sinks. */
@RunWith(RobolectricTestRunner.class)
public class FaceBeautyCameraTest {
    /**
     * Appending a method name gives the channel whose posted messages host.messages returns, as in
     * FLUTTER + "onCameraStatusChanged".
     */
    static final String FLUTTER = "dev.flutter.pigeon.face_beauty.FaceBeautyFlutterApi.";

    DartHost host;

    @Before
    public void launch() {
        // The Agora codec is registered as well because renderedFramesReachAgora sends initEngine
        // over the agora_rtc channel prefix.
        host = DartHost.launch()
                .codec("dev.flutter.pigeon.face_beauty", new FaceBeautyHostApiPigeonCodec())
                .codec("dev.flutter.pigeon.agora_rtc", AgoraRtcHostApi.Companion.getCodec());
    }

    @After
    public void detach() {
        // Blocks until the plugin's teardown counter is back to zero; destroyEngine then runs
        // after every test, including those that created no Zego engine.
        FaceBeautyPluginTest.detach(host);
        ZegoExpressEngine.destroyEngine(null);
    }

    List<?> send(String method, Object... args) {
        return FaceBeautyPluginTest.send(host, method, args);
    }

    /**
     * Each onCameraStatusChanged message is a list whose first element is the status, so a fresh
     * start collects [STARTING, STREAMING] in arrival order.
     */
    List<FaceBeautyCameraState> states() {
        List<FaceBeautyCameraState> out = new ArrayList<>();
        for (Object message : host.messages(FLUTTER + "onCameraStatusChanged")) {
            out.add(((FaceBeautyCameraStatus) ((List<?>) message).get(0)).getState());
        }
        return out;
    }

    FaceBeautyCameraStatus status() {
        // A successful getCameraStatus replies with a one-element list holding the status.
        return (FaceBeautyCameraStatus) send("getCameraStatus").get(0);
    }

    /** Grants the camera, starts a 720x1280 preview and waits until it streams. */
    void startStreamingPreview() {
        // Without this grant the start ends LOST, as missingCameraPermissionLosesTheCamera checks.
        shadowOf(host.app).grantPermissions("android.permission.CAMERA");
        // The first texture in a fresh host gets id 0, which every later call passes as its
        // texture argument.
        assertEquals(0L, send("createPreviewTexture").get(0));
        // Arguments are texture 0, width 720, height 1280.
        send("setPreviewSize", 0L, 720L, 1280L);
        send("startPreview", 0L);
        // 6000 ms of host time lets the camera open and frames flow before the state is read.
        host.advance(6000);
        assertEquals(FaceBeautyCameraState.STREAMING, status().getState());
    }

    @Test
    public void previewStreamsSwitchesAndCloses() {
        startStreamingPreview();
        // Only the start's messages exist yet; the switch and closes below add more, so this check
        // must come first.
        assertEquals(List.of(FaceBeautyCameraState.STARTING, FaceBeautyCameraState.STREAMING), states());
        // The first tracking poll reports, even no face.
        assertEquals(List.of(List.of(0L)), host.messages(FLUTTER + "onFaceDetected"));
        // More than 30 frames over the 6 s of host time shows presentation keeps running rather
        // than drawing once.
        long frames = (Long) send("getRenderedFrameCount").get(0);
        assertTrue("frames presented: " + frames, frames > 30);
        // Kept so the switch can be checked to raise the generation.
        long generation = status().getGeneration();

        send("switchCamera");
        host.advance(6000);
        assertEquals(FaceBeautyCameraState.STREAMING, status().getState());
        assertTrue(status().getGeneration() > generation);

        // closeCamera keeps the camera while a preview is started.
        send("closeCamera");
        host.advance(6000);
        // closeCamera while the preview is started leaves it STREAMING; only after stopPreview
        // does the same call reach STOPPED.
        assertEquals(FaceBeautyCameraState.STREAMING, status().getState());
        send("stopPreview", 0L);
        send("closeCamera");
        host.advance(6000);
        assertEquals(FaceBeautyCameraState.STOPPED, status().getState());
    }

    @Test
    public void disposingTheStartedPreviewStopsPresentingIt() throws Exception {
        startStreamingPreview();
        send("disposePreviewTexture", 0L);
        host.advance(100);
        // Frames already on the render thread may still land.
        Thread.sleep(200);
        // Sampled after the real-time sleep so frames already on the render thread are counted;
        // the next second of host time must add none.
        Object presented = send("getRenderedFrameCount").get(0);
        host.advance(1000);
        assertEquals(presented, send("getRenderedFrameCount").get(0));
    }

    @Test
    public void cameraErrorsReachDartAndRecover() {
        startStreamingPreview();
        // A fatal device error is terminal: LOST, and Dart hears of it.
        CameraDevices.reportError(CameraState.ERROR_CAMERA_FATAL_ERROR);
        host.advance(100);
        assertEquals(FaceBeautyCameraState.LOST, status().getState());
        assertEquals(List.of(List.of("Camera failed with error 6")), host.messages(FLUTTER + "onCameraError"));
        // Leaving the app and coming back keeps a failed camera failed.
        host.controller.pause().resume();
        host.advance(100);
        assertEquals(FaceBeautyCameraState.LOST, status().getState());
        send("reOpenCamera", FaceBeautyCameraReopenReason.CAMERA_ERROR);
        host.advance(6000);
        assertEquals(FaceBeautyCameraState.STREAMING, status().getState());

        // A camera taken by another app stays BUSY and is retried on the 1 s ladder step.
        CameraDevices.reportError(CameraState.ERROR_CAMERA_IN_USE);
        host.advance(100);
        assertEquals(FaceBeautyCameraState.BUSY, status().getState());
        // Seven seconds of host time covers the retry, after which the camera streams again.
        host.advance(7000);
        assertEquals(FaceBeautyCameraState.STREAMING, status().getState());
        // BUSY posts no onCameraError, so the count stays at the single fatal error.
        assertEquals(1, host.messages(FLUTTER + "onCameraError").size());
    }

    @Test
    public void missingCameraPermissionLosesTheCamera() {
        // No permission is granted here, so the camera cannot open: LOST, and no frame is ever
        // rendered.
        send("createPreviewTexture");
        send("startPreview", 0L);
        host.advance(6000);
        assertEquals(FaceBeautyCameraState.LOST, status().getState());
        assertEquals(0L, send("getRenderedFrameCount").get(0));
    }

    @Test
    public void renderedFramesReachAgora() throws Exception {
        // Creates the engine that AgoraEngineHolder.getEngine returns and whose pushedFrames
        // counter agoraPushedFrames reads.
        host.send("dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.initEngine", new AgoraInitRequest("app-id", "/tmp"));
        startStreamingPreview();
        // A one-element reply is success; a pigeon error reply has three elements.
        assertEquals(1, send("setRtcEnabled", true, true).size());
        // Baseline taken after enabling so only the next second's pushes are counted.
        long before = agoraPushedFrames();
        host.advance(1000);
        long pushed = agoraPushedFrames() - before;
        assertTrue("frames pushed: " + pushed, pushed > 5);

        // Disabled: no more frames.
        assertEquals(1, send("setRtcEnabled", false, true).size());
        // The 100 ms lets frames already queued land before the stopped count is taken.
        host.advance(100);
        long stopped = agoraPushedFrames();
        host.advance(1000);
        assertEquals(stopped, agoraPushedFrames());
    }

    @Test
    public void zegoTakesFramesWhilePublishing() {
        ZegoExpressEngine zego = ZegoExpressEngine.createEngine(null, null);
        startStreamingPreview();
        assertEquals(1, send("setRtcEnabled", true, false).size());
        // Publishing starts before the clock runs so the following second of host time yields sent
        // frames.
        zego.startPublishingStream("s1");
        host.advance(1000);
        long sent = zego.getSentVideoFrameCount();
        assertTrue("frames sent: " + sent, sent > 5);
        assertEquals(180, zego.getCustomVideoCaptureRotation());
    }

    @Test
    public void zegoCaptureAudioNeedsAnEngineAndItsOwner() {
        // No engine: the install fails and Dart gets the error.
        assertEquals(3, send("configureZegoCaptureAudio").size());
        ZegoExpressEngine.createEngine(null, null);
        // Each successful configure replies with an owner number; the second is first + 1, so
        // owners count up.
        long first = (Long) send("configureZegoCaptureAudio").get(0);
        long second = (Long) send("configureZegoCaptureAudio").get(0);
        assertEquals(first + 1, second);
        // A stale owner cannot release the current handler.
        send("releaseZegoCaptureAudio", first);
        kotlin.jvm.functions.Function0<?> detach = subscribeZegoAudio();
        assertNotNull(detach);
        detach.invoke();
        // The current owner can.
        send("releaseZegoCaptureAudio", second);
        // After the current owner releases, subscribing returns null because no handler is
        // installed.
        assertNull(subscribeZegoAudio());
    }

    private static kotlin.jvm.functions.Function0<?> subscribeZegoAudio() {
        return com.evvemex.beauty.texture.output.audio.ZegoCaptureAudioHandler.Companion
                .subscribe((buffer, length, time) -> kotlin.Unit.INSTANCE);
    }

    private static long agoraPushedFrames() throws Exception {
        // Reads the private pushedFrames field by reflection; the Long cast expects the field to
        // hold a boxed long.
        Object engine = AgoraEngineHolder.getEngine();
        Field field = engine.getClass().getDeclaredField("pushedFrames");
        field.setAccessible(true);
        return (Long) field.get(engine);
    }
}
