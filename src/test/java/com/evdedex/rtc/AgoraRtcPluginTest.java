package com.evdedex.rtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.EGLContext;
import android.os.Looper;
import com.evdedex.rtc.pigeon.AgoraInitRequest;
import com.evdedex.rtc.pigeon.AgoraJoinRequest;
import com.evdedex.rtc.pigeon.AgoraRtcHostApi;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcMediaServer;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugins.GeneratedPluginRegistrant;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Agora RTC plugin as Dart reaches it: pigeon calls, the two event streams, the remote view. */
@RunWith(RobolectricTestRunner.class)
public class AgoraRtcPluginTest {
    private static final String API = "dev.flutter.pigeon.agora_rtc.AgoraRtcHostApi.";
    private static final MessageCodec<Object> CODEC = AgoraRtcHostApi.Companion.getCodec();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private FlutterEngine engine;
    private final List<Map<?, ?>> events = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<?, ?>> metrics = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void start() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(engine);
        engine.getDartExecutor().setDartSide((channel, message, reply) -> {
            Map<?, ?> event = (Map<?, ?>) StandardMethodCodec.INSTANCE.decodeEnvelope(message);
            (channel.equals("agora_rtc/events") ? events : metrics).add(event);
            reply.reply(null);
        });
        for (String stream : new String[] {"agora_rtc/events", "agora_rtc/metrics"}) {
            engine.getDartExecutor().handleMessageFromDart(stream,
                    StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("listen", null)), r -> { });
        }
    }

    @After
    public void stop() {
        call("destroy");
        engine.destroy();
    }

    @Test
    public void callsAnswerFromTheEngineState() {
        assertEquals(false, call("joinChannel", join("room", 5)));
        assertEquals(true, call("initEngine", init()));
        assertEquals(true, call("initEngine", init()));
        assertEquals(true, call("joinChannel", join("room", 5)));
        assertEquals(false, call("joinChannel", join("other", 5)));
        assertEquals(true, call("switchCamera"));
        assertNull(call("setAudioVolumeIndicationEnabled", true));
        assertEquals(true, call("leaveChannel"));
        assertEquals(false, call("leaveChannel"));
        assertNull(call("destroy"));
        assertNull(AgoraEngineHolder.getEngine());
        assertEquals(false, call("initEngine", init()));
    }

    @Test
    public void streamsCarryWhatTheCallsCaused() {
        call("initEngine", init());
        call("setAudioVolumeIndicationEnabled", true);
        call("joinChannel", join("room1", 0));
        Map<?, ?> joined = await(events, e -> e.get("type").equals("joinChannelSuccess"));
        assertEquals("room1", joined.get("roomId"));
        assertNotEquals("0", joined.get("uid"));
        assertFalse(((String) joined.get("sessionId")).isEmpty());
        RtcMediaServer.joinRemoteUser("room1", 77);
        assertEquals("77", await(events, e -> e.get("type").equals("userJoined")).get("uid"));
        RtcMediaServer.leaveRemoteUser("room1", 77);
        assertEquals("77", await(events, e -> e.get("type").equals("userOffline")).get("uid"));
        Map<?, ?> volume = await(metrics, e -> e.get("type").equals("audioVolume"));
        assertEquals(0, volume.get("volume"));
        assertEquals("room1", volume.get("roomId"));
        call("leaveChannel");
        Map<?, ?> left = await(events, e -> e.get("type").equals("leaveChannel"));
        assertEquals("room1", left.get("roomId"));
        assertEquals(joined.get("sessionId"), left.get("sessionId"));
    }

    @Test
    public void localAudioRecordingNeedsAChannelAndWritesTheFile() throws Exception {
        File file = new File(tmp.getRoot(), "local.wav");
        call("initEngine", init());
        assertEquals(false, call("startLocalAudioRecording", file.getPath()));
        call("joinChannel", join("room", 9));
        assertEquals(true, call("startLocalAudioRecording", file.getPath()));
        Thread.sleep(100);
        assertEquals(true, call("stopLocalAudioRecording"));
        assertEquals(false, call("stopLocalAudioRecording"));
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertArrayEquals("RIFF".getBytes(), Arrays.copyOf(bytes, 4));
        assertTrue(bytes.length > 44);
        assertEquals(bytes.length - 44, ByteBuffer.wrap(bytes, 40, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
    }

    @Test
    public void remoteViewIsBoundToItsUid() {
        // Made before the engine exists: it retries until initEngine has run.
        PlatformView early = createView(1, Collections.singletonMap("uid", "43"));
        call("initEngine", init());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        RtcEngine rtc = AgoraEngineHolder.getEngine();
        assertSame(early.getView(), rtc.getRemoteVideoCanvas(43).view);
        PlatformView view = createView(2, Collections.singletonMap("uid", 42));
        assertSame(view.getView(), rtc.getRemoteVideoCanvas(42).view);
        engine.getPlatformViewRegistry().disposeView(2);
        assertNull(rtc.getRemoteVideoCanvas(42));
    }

    @Test
    public void recordedAudioAndTextureFramesReachTheEngine() throws Exception {
        assertNull(AgoraEngineHolder.subscribeRecordedAudio((b, n, t) -> Unit.INSTANCE));
        call("initEngine", init());
        EGLContext egl = newEglContext();
        assertEquals(Integer.valueOf(0), AgoraEngineHolder.INSTANCE.pushTextureFrame(3, 64, 64, 0, egl, true));
        call("joinChannel", join("room", 9));
        List<Integer> lengths = Collections.synchronizedList(new ArrayList<>());
        Function0<Unit> unsubscribe = AgoraEngineHolder.subscribeRecordedAudio((b, n, t) -> {
            lengths.add(n);
            return Unit.INSTANCE;
        });
        assertNotNull(unsubscribe);
        assertNull(AgoraEngineHolder.subscribeRecordedAudio((b, n, t) -> Unit.INSTANCE));
        long end = System.currentTimeMillis() + 2000;
        while (lengths.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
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
        AtomicReference<Object> reply = new AtomicReference<>();
        engine.getDartExecutor().handleMessageFromDart(API + method,
                CODEC.encodeMessage(args.length == 0 ? null : Arrays.asList(args)),
                r -> reply.set(CODEC.decodeMessage(r)));
        List<?> wrapped = (List<?>) reply.get();
        assertEquals("reply to " + method + ": " + wrapped, 1, wrapped.size());
        return wrapped.get(0);
    }

    private PlatformView createView(int id, Object args) {
        return engine.getPlatformViewRegistry().createView(
                RuntimeEnvironment.getApplication(), "agora_remote_view", id, args);
    }

    private static Map<?, ?> await(List<Map<?, ?>> received, Predicate<Map<?, ?>> match) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (received) {
                for (Map<?, ?> event : received) {
                    if (match.test(event)) {
                        return event;
                    }
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("not received; got " + received);
    }

    private static EGLContext newEglContext() throws Exception {
        java.lang.reflect.Constructor<EGLContext> c = EGLContext.class.getDeclaredConstructor(long.class);
        c.setAccessible(true);
        return c.newInstance(1L);
    }
}
