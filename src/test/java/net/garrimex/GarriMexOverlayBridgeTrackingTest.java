/*
 * Runs three SDK pieces inside a Robolectric activity whose context setUp also passes to
 * GarriMexContext: the permission rationale overlay, the bridge the FAQ web page calls through
 * JavaScript, and the event tracker. The overlay test checks its placement and that its request
 * callback runs once after drawing. The bridge test calls the JavaScript-facing dispatch methods
 * directly and checks the listener calls, form state and logged events that follow. The sampling
 * test writes a config file and checks the static limits the tracker takes from it.
 */
package net.garrimex;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.util.permission.PermissionRationaleOverlay;
import net.garrimex.data.localize.util.LocalizeUtil;
import net.garrimex.data.track.event.ActionTracker;
import net.garrimex.data.track.event.utils.ActionHelper;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.client.BridgeWebViewClient;
import net.garrimex.ui.webkit.client.FormSessionState;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The permission overlay, the FAQ page bridge and the event log. */
@RunWith(RobolectricTestRunner.class)
public class GarriMexOverlayBridgeTrackingTest {
    static {
        // activities with a display context, as on a device (the overlay reads the display rotation)
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so its window and
        // decor view exist before the overlay is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarriMexContext.getInstance().init(activity);
    }

    @Test
    public void overlayShowsRationaleBelowStatusBarThenRequestsOnce() {
        int[] requests = {0};
        View overlay = PermissionRationaleOverlay.show(activity, () -> requests[0]++);
        assertSame(activity.getWindow().getDecorView(), overlay.getParent());
        assertEquals("Permission needed", ((TextView) overlay.findViewById(ResResolver.getViewId("garrimex_tv_permission_overlay_title"))).getText().toString());
        int statusBar = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        int gap = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        // The overlay is padded below the status bar with an 8 dp gap rounded to pixels: a 24 px
        // status bar at density 1 gives 32.
        assertEquals(statusBar + gap, overlay.getPaddingTop());
        View decor = activity.getWindow().getDecorView();
        // Two pre-draw passes, each followed by running the main looper, still give a single
        // request, so it fires once after drawing and not on every frame.
        for (int i = 0; i < 2; i++) {
            decor.getViewTreeObserver().dispatchOnPreDraw();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, requests[0]);
        PermissionRationaleOverlay.dismiss(overlay);
        assertNull(overlay.getParent());
    }

    @Test
    public void bridgeDispatchesPageCallsAndLogsFeedback() throws Exception {
        WebView webView = new WebView(activity);
        BridgeWebViewClient bridge = new BridgeWebViewClient(activity, webView, new GarriMexWebProgress(activity));
        // Constructing the client registers it on the WebView as the JavaScript interface named
        // GarriMex.
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("GarriMex"));
        List<String> calls = new ArrayList<>();
        bridge.setup(null, new BridgeWebViewClient.OnDispatchListener() {
            public void onIntentToCustomerService() { calls.add("cs"); }
            public void onPageFinished() { calls.add("finished"); }
            public void onFaqAttachedFormClicked(String url) { calls.add(url); }
        });
        // Payloads use unquoted keys and single quotes, and data is a JSON string nested inside
        // the payload, which for type 4 carries the form url.
        bridge.GarriMexDispatch("{type:2}");
        bridge.GarriMexDispatch("{type:4,data:'{\"url\":\"https://127.0.0.1/form\"}'}");
        bridge.onPageFinished(webView, "about:blank");
        assertEquals(List.of("cs", "https://127.0.0.1/form", "finished"), calls);

        FormSessionState form = new FormSessionState();
        bridge.setFormSessionState(form);
        bridge.GarriMexFormDispatch("{type:2,id:'q1',name:'Why?'}");
        // A second question with an id already held does not replace the first name.
        bridge.GarriMexFormDispatch("{type:2,id:'q1',name:'Again'}");
        bridge.GarriMexFormDispatch("{type:3}");
        assertEquals("Why?", form.getQuestions().get("q1"));
        assertTrue(form.isSessionEndedBySubmit());

        // Reset before logging so the event checked at index 0 comes from this test.
        ActionHelper.INSTANCE.reset();
        bridge.GarriMexDispatch("{type:1,data:'{\"statsType\":154,\"extendData\":{\"mainId\":\"m\",\"contentId\":\"c\",\"title\":\"t\",\"feedback\":\"more\"}}'}");
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down when submit calls back; the test waits up to five seconds for it
        // before reading the file.
        ActionHelper.INSTANCE.submit(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        String path = ActionHelper.INSTANCE.getFilePath(activity);
        // The log lives under the app files directory in GarriMex/event, named by the device id
        // with a .json suffix.
        assertEquals(new File(activity.getFilesDir(), "GarriMex/event/" + DeviceUuidFactory.id(activity) + ".json").getPath(), path);
        JSONArray log = new JSONArray(FileUtil.getContentFromFile(path));
        assertEquals(154, log.getJSONObject(0).getInt("type"));
        // The event's statsType is stored as type and its extendData fields under metadata.
        assertEquals("more", log.getJSONObject(0).getJSONObject("metadata").getString("feedback"));
    }

    @Test
    public void samplingConfigSetsLogLimit() throws Exception {
        // The config goes where LocalizeUtil places file 100, whose parent folders may not exist
        // yet.
        File config = new File(LocalizeUtil.getFileLocation(100));
        config.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(config)) {
            w.write("{\"maxSize\":4096,\"version\":\"2.0\"}");
        }
        // prepareDataSource reads that file and copies maxSize and version into the tracker's
        // static fields.
        ActionTracker.INSTANCE.prepareDataSource();
        assertEquals(4096, ActionTracker.SAMPLING_LOG_SIZE_LIMIT);
        assertEquals("2.0", ActionTracker.SAMPLING_LOG_VERSION);
    }
}
