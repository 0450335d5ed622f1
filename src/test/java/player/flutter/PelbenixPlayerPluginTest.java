/*
 * Robolectric tests that reach the video player plugin the way Dart does: through a launched
 * DartHost, with messages on the plugin's channel names encoded by its codec, and a platform view
 * created from the engine's registry. Each test creates a view with an id and sends play or stop
 * with that id. It then checks either the player inside the view or the onError messages the host
 * recorded. In these tests a failing play still gets a one-element reply, and its error arrives
 * through onError.
 */
package player.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelbenix.player.bridge.PelbenixHostApi;
import eva.VideoPlayer2;
import host.DartHost;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player plugin as Dart reaches it in the started app: a view, play and stop, errors back through onError. */
@RunWith(RobolectricTestRunner.class)
public class PelbenixPlayerPluginTest {
    /**
     * Prefix of the host-side channels; call() appends the method name.
     */
    private static final String HOST = "dev.flutter.pigeon.pelbenix_player.PelbenixHostApi.";
    /**
     * The channel on which the plugin reports errors to Dart; the host records each message sent
     * on it.
     */
    private static final String ON_ERROR = "dev.flutter.pigeon.pelbenix_player.PelbenixFlutterApi.onError";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private DartHost host;

    @Before
    public void start() {
        // Each test starts a fresh host with the plugin's codec, so no view or message carries
        // over between tests.
        host = DartHost.launch().codec("dev.flutter.pigeon.pelbenix_player.", PelbenixHostApi.Companion.getCodec());
    }

    @Test
    public void playsAnMp4InItsViewAndStopReleasesIt() throws Exception {
        // The platform view's Android view is the player itself, so its state can be read
        // directly.
        VideoPlayer2 player = (VideoPlayer2) createView(3).getView();
        File mp4 = tmp.newFile("a.mp4");
        // A sixteen-byte file that play accepts, as the assertions below show.
        Files.write(mp4.toPath(), new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        // play answers null. The view then holds the file, is muted and reports video mode 3.
        assertNull(call("play", 3L, mp4.getPath()));
        assertEquals(mp4, player.getPlayingFile());
        assertEquals(3, player.getVideoMode());
        assertTrue(player.getMute());
        // stop answers null and clears the playing file.
        assertNull(call("stop", 3L));
        assertNull(player.getPlayingFile());
        // The entry stays after stop: the view plays again.
        call("play", 3L, mp4.getPath());
        assertEquals(mp4, player.getPlayingFile());
        assertTrue(host.messages(ON_ERROR).isEmpty());
    }

    @Test
    public void failuresReachDartAsOnError() throws Exception {
        createView(4);
        String missing = new File(tmp.getRoot(), "missing.mp4").getPath();
        call("play", 4L, missing);
        File text = tmp.newFile("b.mp4");
        Files.write(text.toPath(), "not a video".getBytes());
        call("play", 4L, text.getPath());
        // A disposed view's entry is gone: play reaches no player and reports nothing.
        host.engine.getPlatformViewRegistry().disposeView(4);
        call("play", 4L, text.getPath());
        List<Object> errors = host.messages(ON_ERROR);
        // Two errors in call order, each a list of the view id and a message containing the path:
        // the missing file first, then the file that is not a video.
        assertEquals(2, errors.size());
        assertEquals(Arrays.asList(4L, "文件不存在: " + missing), errors.get(0));
        assertEquals(Arrays.asList(4L, "not an mp4: " + text.getPath()), errors.get(1));
    }

    private io.flutter.plugin.platform.PlatformView createView(int id) {
        return host.engine.getPlatformViewRegistry().createView(
                host.controller.get(), "pelbenix_player_view", id, null);
    }

    private Object call(String method, Object... args) {
        // Each reply is a list. A single element holds the result, null for methods without one,
        // so a reply of any other size fails here.
        List<?> wrapped = (List<?>) host.send(HOST + method, args);
        assertEquals(1, wrapped.size());
        return wrapped.get(0);
    }
}
