/*
 * Drives the Agora RTC plugin through its pigeon host API and watches the events and metrics
 * streams that carry engine callbacks to Dart. start launches the host with the API codec and
 * listens on both streams before any call, so no early event is missed. stop sends destroy after
 * every test so the engine held by AgoraEngineHolder does not carry into the next one. call
 * unwraps the one-element reply, await waits for a matching stream message, and RtcMediaServer
 * adds and removes remote users in a channel.
 */
package com.evdedex.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.EGLContext;
import com.evdedex.rtc.pigeon.AgoraInitRequest;
import com.evdedex.rtc.pigeon.AgoraJoinRequest;
import com.evdedex.rtc.pigeon.AgoraRtcHostApi;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcMediaServer;
import host.DartHost;
import io.flutter.plugin.platform.PlatformView;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Agora RTC plugin as Dart reaches it in the started app: pigeon calls, the two event streams, the remote view. */
@RunWith(RobolectricTestRunner.class)
public class AgoraRtcPluginTest {
    private static final String API = "dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.";
    private static final String EVENTS = "agora_rtc/events";
    private static final String METRICS = "agora_rtc/metrics";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private DartHost host;

    @Before
    public void start() {
        host = DartHost.launch().codec(API, AgoraRtcHostApi.Companion.getCodec());
        host.listen(EVENTS, null);
        host.listen(METRICS, null);
    }

    @After
    public void stop() {
        // destroy is sent even when a test has already destroyed the engine, so a repeated destroy
        // must still return a one-element reply.
        call("destroy");
    }

    @Test
    public void callsAnswerFromTheEngineState() {
        // Joining before initEngine answers false; a second initEngine still answers true.
        assertEquals(false, call("joinChannel", join("room", 5)));
        assertEquals(true, call("initEngine", init()));
        assertEquals(true, call("initEngine", init()));
        assertEquals(true, call("joinChannel", join("room", 5)));
        // While in "room", joining another channel answers false.
        assertEquals(false, call("joinChannel", join("other", 5)));
        assertEquals(true, call("switchCamera"));
        assertNull(call("setAudioVolumeIndicationEnabled", true));
        assertEquals(true, call("leaveChannel"));
        // A second leave answers false because no channel is joined.
        assertEquals(false, call("leaveChannel"));
        assertNull(call("destroy"));
        assertNull(AgoraEngineHolder.getEngine());
        // After destroy the holder has no engine, and a new initEngine answers false.
        assertEquals(false, call("initEngine", init()));
    }

    @Test
    public void streamsCarryWhatTheCallsCaused() {
        call("initEngine", init());
        call("setAudioVolumeIndicationEnabled", true);
        call("joinChannel", join("room1", 0));
        Map<?, ?> joined = await(EVENTS, e -> e.get("type").equals("joinChannelSuccess"));
        assertEquals("room1", joined.get("roomId"));
        // Joining with uid 0 still reports a nonzero uid in the success event.
        assertNotEquals("0", joined.get("uid"));
        assertFalse(((String) joined.get("sessionId")).isEmpty());
        RtcMediaServer.joinRemoteUser("room1", 77);
        assertEquals("77", await(EVENTS, e -> e.get("type").equals("userJoined")).get("uid"));
        RtcMediaServer.leaveRemoteUser("room1", 77);
        assertEquals("77", await(EVENTS, e -> e.get("type").equals("userOffline")).get("uid"));
        // Advancing two seconds lets the periodic volume and network quality reports arrive.
        host.advance(2000);
        assertEquals("room1", await(METRICS, e -> e.get("type").equals("audioVolume")).get("roomId"));
        await(EVENTS, e -> e.get("type").equals("connectionStateChanged") && e.get("state").equals(3));
        await(METRICS, e -> e.get("type").equals("networkQuality"));
        call("leaveChannel");
        Map<?, ?> left = await(EVENTS, e -> e.get("type").equals("leaveChannel"));
        assertEquals("room1", left.get("roomId"));
        // The join and leave events carry the same sessionId.
        assertEquals(joined.get("sessionId"), left.get("sessionId"));
    }

    @Test
    public void localAudioRecordingNeedsAChannelAndWritesTheFile() throws Exception {
        File file = new File(tmp.getRoot(), "local.wav");
        call("initEngine", init());
        // Recording is refused until a channel has been joined.
        assertEquals(false, call("startLocalAudioRecording", file.getPath()));
        call("joinChannel", join("room", 9));
        assertEquals(true, call("startLocalAudioRecording", file.getPath()));
        // The engine records a 640-byte frame every 20 ms into the path given; stop finishes the WAV
        // header with their length.
        host.advance(200);
        assertEquals(true, call("stopLocalAudioRecording"));
        assertEquals(false, call("stopLocalAudioRecording"));
        byte[] wav = Files.readAllBytes(file.toPath());
        // In the standard 44-byte WAV header, the little-endian int at offset 40 is the data chunk
        // size.
        int dataBytes = ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertEquals(10 * 640, dataBytes);
        assertEquals(wav.length - 44, dataBytes);
    }

    @Test
    public void remoteViewIsBoundToItsUid() {
        // Made before the engine exists: it retries until initEngine has run.
        PlatformView early = createView(1, Collections.singletonMap("uid", "43"));
        call("initEngine", init());
        // Advancing 120 ms gives the early view a retry after initEngine, binding it to uid 43.
        host.advance(120);
        RtcEngine rtc = AgoraEngineHolder.getEngine();
        assertSame(early.getView(), rtc.getRemoteVideoCanvas(43).view);
        PlatformView view = createView(2, Collections.singletonMap("uid", 42));
        assertSame(view.getView(), rtc.getRemoteVideoCanvas(42).view);
        host.engine.getPlatformViewRegistry().disposeView(2);
        // Disposing the view clears the remote canvas for its uid.
        assertNull(rtc.getRemoteVideoCanvas(42));
    }

    @Test
    public void recordedAudioAndTextureFramesReachTheEngine() throws Exception {
        // With no engine, subscribing answers null.
        assertNull(AgoraEngineHolder.subscribeRecordedAudio((b, n, t) -> Unit.INSTANCE));
        call("initEngine", init());
        EGLContext egl = newEglContext();
        // Pushing a texture frame before joining a channel answers 0.
        assertEquals(Integer.valueOf(0), AgoraEngineHolder.INSTANCE.pushTextureFrame(3, 64, 64, 0, egl, true));
        call("joinChannel", join("room", 9));
        List<Integer> lengths = Collections.synchronizedList(new ArrayList<>());
        Function0<Unit> unsubscribe = AgoraEngineHolder.subscribeRecordedAudio((b, n, t) -> {
            lengths.add(n);
            return Unit.INSTANCE;
        });
        assertNotNull(unsubscribe);
        // Only one subscription is held at a time; a second one answers null until the first
        // unsubscribes.
        assertNull(AgoraEngineHolder.subscribeRecordedAudio((b, n, t) -> Unit.INSTANCE));
        host.advance(20);
        // After 20 ms the first recorded frame reported 640 bytes.
        assertEquals(Integer.valueOf(640), lengths.get(0));
        unsubscribe.invoke();
        assertNotNull(AgoraEngineHolder.subscribeRecordedAudio((b, n, t) -> Unit.INSTANCE));
    }

    private static AgoraInitRequest init() {
        return new AgoraInitRequest("app-id", "/tmp");
    }

    private static AgoraJoinRequest join(String channel, long uid) {
        return new AgoraJoinRequest("token", channel, uid);
    }

    private Object call(String method, Object... args) {
        List<?> wrapped = (List<?>) host.send(API + method, args);
        // Successful replies are one-element lists; anything else fails with the whole reply in
        // the message.
        assertEquals("reply to " + method + ": " + wrapped, 1, wrapped.size());
        return wrapped.get(0);
    }

    private PlatformView createView(int id, Object args) {
        return host.engine.getPlatformViewRegistry().createView(host.controller.get(), "agora_remote_view", id, args);
    }

    /**
     * Re-reads every message received on the channel each time it checks, returning the first
     * match.
     */
    private Map<?, ?> await(String channel, Predicate<Map<?, ?>> match) {
        Supplier<Optional<Object>> first = () -> host.messages(channel).stream()
                .filter(event -> match.test((Map<?, ?>) event)).findFirst();
        host.waitFor(() -> first.get().isPresent());
        // If no message matches once waitFor returns, the AssertionError lists what did arrive.
        return (Map<?, ?>) first.get().orElseThrow(() -> new AssertionError("not received; got " + host.messages(channel)));
    }

    private static EGLContext newEglContext() throws Exception {
        // EGLContext has no public constructor, so one is built through its declared long
        // constructor by reflection.
        java.lang.reflect.Constructor<EGLContext> c = EGLContext.class.getDeclaredConstructor(long.class);
        c.setAccessible(true);
        return c.newInstance(1L);
    }
}
