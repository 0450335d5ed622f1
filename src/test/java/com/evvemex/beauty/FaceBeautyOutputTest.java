package com.evvemex.beauty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import com.evdedex.rtc.pigeon.AgoraInitRequest;
import com.evdedex.rtc.pigeon.AgoraJoinRequest;
import com.evdedex.rtc.pigeon.AgoraRtcHostApi;
import host.DartHost;
import io.flutter.plugin.common.MessageCodec;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

/** Photo, recording, call recording windows and evidence samples from the plugin's API. */
@RunWith(RobolectricTestRunner.class)
public class FaceBeautyOutputTest {
    static final String API = FaceBeautyPluginTest.API;
    static final MessageCodec<Object> CODEC = new FaceBeautyHostApiPigeonCodec();

    DartHost host;

    @Before
    public void launch() {
        host = DartHost.launch()
                .codec("dev.flutter.pigeon.face_beauty", new FaceBeautyHostApiPigeonCodec())
                .codec("dev.flutter.pigeon.agora_rtc", AgoraRtcHostApi.Companion.getCodec());
        // The host's AAC encoder: it hands its input back as output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        shadowOf(host.app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        send("createPreviewTexture");
        send("setPreviewSize", 0L, 720L, 1280L);
        send("startPreview", 0L);
        host.advance(6000);
    }

    @After
    public void detach() {
        ShadowAudioRecord.clearSource();
        FaceBeautyPluginTest.detach(host);
    }

    List<?> send(String method, Object... args) {
        return FaceBeautyPluginTest.send(host, method, args);
    }

    /** Sends without waiting; the reply lands in the returned reference once given. */
    AtomicReference<List<?>> sendLater(String method, Object... args) {
        AtomicReference<List<?>> reply = new AtomicReference<>();
        host.engine.getDartExecutor().handleMessageFromDart(API + method,
                CODEC.encodeMessage(new ArrayList<>(Arrays.asList(args))),
                bytes -> reply.set((List<?>) CODEC.decodeMessage(bytes)));
        return reply;
    }

    void await(AtomicReference<?> reply) {
        FaceBeautyPluginTest.waitFor(host, () -> reply.get() != null);
    }

    @Test
    public void photoIsAJpegAndACancelledPhotoAnswersNull() throws Exception {
        String path = (String) send("takePhoto", 1L).get(0);
        File photo = new File(path);
        assertTrue(photo.getParent().endsWith("face_beauty"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(photo.toPath()), 2);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head);

        // Cancelled before the next frame arrives (frames come as the clock runs; the render thread
        // first finishes those already drawn).
        Thread.sleep(100);
        AtomicReference<List<?>> second = sendLater("takePhoto", 2L);
        send("cancelPhoto", 2L);
        await(second);
        assertEquals(Arrays.asList((Object) null), second.get());
    }

    @Test
    public void recordingAnswersTheCodesOwnFailureWhereTheHostCannotEncodeVideo() {
        // A microphone that blocks for as long as its samples last (48 kHz mono, 16 bit), as a
        // device's does; the host's default returns at once and would overrun the encoder queue.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size / 96));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        AtomicReference<List<?>> reply = sendLater("startRecording", 7L);
        host.advance(1000);
        send("stopRecording", 7L);
        await(reply);
        // Robolectric's MediaCodec takes no surface input, so the video stream never ends.
        assertEquals(3, reply.get().size());
        assertTrue(String.valueOf(reply.get().get(1)), String.valueOf(reply.get().get(1))
                .contains("Recording video end of stream timed out"));
        String[] videos = new File(host.app.getCacheDir(), "face_beauty").list((d, n) -> n.endsWith(".mp4"));
        assertTrue(videos == null || videos.length == 0);
        // Another stop finds no recording: a no-op.
        assertEquals(1, send("stopRecording", 7L).size());
    }

    @Test
    public void callRecordingReportsOneResultPerWindow() throws Exception {
        host.send("dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.initEngine", new AgoraInitRequest("app-id", "/tmp"));
        host.send("dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.joinChannel", new AgoraJoinRequest("token", "room", 9L));
        File dir = Files.createTempDirectory("windows").toFile();
        List<FaceBeautyCallRecordingWindow> windows = List.of(
                new FaceBeautyCallRecordingWindow("w1", 0L, 1_500_000L, new File(dir, "w1.mp4").getPath()),
                new FaceBeautyCallRecordingWindow("w2", 1_000_000L, 2_000_000L, new File(dir, "w2.mp4").getPath()),
                new FaceBeautyCallRecordingWindow("w3", 600_000_000L, 601_000_000L, new File(dir, "w3.mp4").getPath()));
        assertEquals(1, send("startCallRecordingSession",
                new FaceBeautyCallRecordingSessionRequest("s1", FaceBeautyCallRecordingSdk.AGORA, windows)).size());
        // A second session is refused while this one runs.
        assertEquals(3, send("startCallRecordingSession",
                new FaceBeautyCallRecordingSessionRequest("s2", FaceBeautyCallRecordingSdk.AGORA, windows)).size());
        host.advance(2500);
        String results = FaceBeautyCameraTest.FLUTTER + "onCallRecordingWindowResult";
        FaceBeautyPluginTest.waitFor(host, () -> host.messages(results).size() == 2);
        // The session ends before w3 opens: w3 is interrupted.
        AtomicReference<List<?>> finished = sendLater("finishCallRecordingSession", "s1");
        await(finished);
        List<Object> received = host.messages(results);
        assertEquals(3, received.size());
        // One encoder serves both overlapping windows. With no video encode on this host, w1 (ending
        // inside the group) fails draining to its deadline, and w2 at the group's end of stream.
        FaceBeautyCallRecordingWindowResult w1 = (FaceBeautyCallRecordingWindowResult) ((List<?>) received.get(0)).get(0);
        FaceBeautyCallRecordingWindowResult w2 = (FaceBeautyCallRecordingWindowResult) ((List<?>) received.get(1)).get(0);
        assertEquals(List.of("s1", "w1", FaceBeautyCallRecordingOutcome.FAILED),
                List.of(w1.getSessionId(), w1.getWindowId(), w1.getOutcome()));
        // Normally "drain"; "video" when the group's end of stream holds the encoder thread first.
        assertTrue(w1.getStage(), List.of("drain", "video").contains(w1.getStage()));
        assertEquals(List.of("s1", "w2", FaceBeautyCallRecordingOutcome.FAILED, "video"),
                List.of(w2.getSessionId(), w2.getWindowId(), w2.getOutcome(), w2.getStage()));
        assertNull(w2.getNativePath());
        FaceBeautyCallRecordingWindowResult last = (FaceBeautyCallRecordingWindowResult) ((List<?>) received.get(2)).get(0);
        assertEquals("w3", last.getWindowId());
        assertEquals(last.toString(), FaceBeautyCallRecordingOutcome.INTERRUPTED, last.getOutcome());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void quiescedInputsInterruptAnOpenWindow() throws Exception {
        assertEquals(1, send("quiesceAllCallRecordingInputs").size());
        host.send("dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.initEngine", new AgoraInitRequest("app-id", "/tmp"));
        host.send("dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.joinChannel", new AgoraJoinRequest("token", "room", 9L));
        File out = new File(Files.createTempDirectory("window").toFile(), "w.mp4");
        send("startCallRecordingSession", new FaceBeautyCallRecordingSessionRequest("q1", FaceBeautyCallRecordingSdk.AGORA,
                List.of(new FaceBeautyCallRecordingWindow("w", 0L, 2_000_000L, out.getPath()))));
        host.advance(500);
        // Inputs of this session stop 1.5 s before the window's end: whatever the encoder says after,
        // it is interrupted, also when the window's end has passed by the time the session finishes.
        AtomicReference<List<?>> quiesced = sendLater("quiesceCallRecordingInputs", "q1");
        await(quiesced);
        host.advance(2000);
        // The session stays until finished: quiescing all answers once its inputs have stopped.
        quiesced = sendLater("quiesceAllCallRecordingInputs");
        await(quiesced);
        AtomicReference<List<?>> finished = sendLater("finishCallRecordingSession", "q1");
        await(finished);
        List<Object> results = host.messages(FaceBeautyCameraTest.FLUTTER + "onCallRecordingWindowResult");
        FaceBeautyCallRecordingWindowResult r = (FaceBeautyCallRecordingWindowResult) ((List<?>) results.get(0)).get(0);
        assertEquals(List.of("w", FaceBeautyCallRecordingOutcome.INTERRUPTED), List.of(r.getWindowId(), r.getOutcome()));
        assertFalse(out.exists());
    }

    @Test
    public void evidenceSampleSavesTheFrameWhenNoFaceIsTracked() {
        List<?> reply = send("captureEvidenceSample", 1L, "case1", List.of("line one", "line two"));
        FaceBeautyEvidenceSample sample = (FaceBeautyEvidenceSample) reply.get(0);
        assertFalse(sample.getFacePresent());
        assertNull(sample.getFailureMessage());
        assertTrue(new File(sample.getOutputPath()).length() > 0);
        // Cancelled ids are refused from then on.
        send("cancelEvidenceSample", 2L);
        FaceBeautyEvidenceSample refused = (FaceBeautyEvidenceSample) send("captureEvidenceSample", 2L, "case2", List.of()).get(0);
        assertEquals("Evidence capture cancelled", refused.getFailureMessage());
        assertFalse(refused.getReleasedRequest());
    }
}
