/*
 * A single Robolectric run that drives the help-centre library end to end and prints what it
 * produces instead of asserting. It fills a vertical LinearLayout in a real activity with the
 * title bar, the FAQ home modules, task, chat and reply rows, and a self-service grid, creating
 * each adapter row by hand with showAll. It then shows the permission overlay, idles the main
 * looper, draws the decor view into a bitmap and writes it out as a PNG. Next it feeds the web
 * bridge two JSON dispatches and waits for the event log to be written. Finally it sends one POST
 * through OkHttp, with four interceptors, to a MockWebServer and prints both sides. The static
 * settings each part reads are set before that part runs.
 */
package net.garrimex.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import net.garrimex.common.AppInfo;
import net.garrimex.common.GarriMexTheme;
import net.garrimex.common.SessionHolder;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.util.cypher.CipherUtil;
import net.garrimex.core.net.http.util.interceptor.CommonHeaderInterceptor;
import net.garrimex.core.net.http.util.interceptor.EncryptingInterceptor;
import net.garrimex.core.net.http.util.interceptor.LoggingInterceptor;
import net.garrimex.core.net.http.util.interceptor.signing.SigningInterceptor;
import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.permission.PermissionRationaleOverlay;
import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.SmartIntentCardMessage;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.TaskTip;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.data.track.event.utils.ActionHelper;
import net.garrimex.ui.adapter.TaskListAdapter;
import net.garrimex.ui.adapter.TaskReplyListAdapter;
import net.garrimex.ui.adapter.cs.agent.AgentTaskTipAdapter;
import net.garrimex.ui.adapter.cs.agent.SmartIntentCardAdapter;
import net.garrimex.ui.adapter.cs.other.AssignStatusAdapter;
import net.garrimex.ui.adapter.faq.home.*;
import net.garrimex.ui.webkit.GarriMexWebProgress;
import net.garrimex.ui.webkit.client.BridgeWebViewClient;
import net.garrimex.ui.webkit.client.FormSessionState;
import net.garrimex.ui.widget.*;
import net.garrimex.utils.FileUtil;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The help centre library at work: every widget and adapter shown with data on one screen (saved to
 * target/garrimex-example.png), the web bridge fed as page script would, and an OkHttp client with
 * the four interceptors against a server on 127.0.0.1.
 * Run: mvn -B test -Dtest=GarriMexExample (its output: target/surefire-reports/net.garrimex.example.GarriMexExample-output.txt)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w400dp-h2150dp-mdpi")
public class GarriMexExample {

    @Test
    public void run() throws Exception {
        // activities with a display context, as on a device (the overlay reads the display rotation)
        System.setProperty("robolectric.createActivityContexts", "true");
        // setup() takes the activity through create, start and resume, so it has a window whose
        // decor view is drawn later.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialised with the activity rather than the application, and before any widget is
        // built.
        GarriMexContext.getInstance().init(activity);
        // Set before the entrance is bound, because the widget test shows the entrance stays GONE
        // while this flag is false.
        GarriMexTheme.TaskCenter.enabled = true;
        ShadowLog.stream = System.out; // the help centre log, with the masked request of the logging interceptor
        // Each event this subscriber receives is printed by its simple class name.
        EventBus.getDefault().register(e -> System.out.println("event: " + e.getClass().getSimpleName()));

        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(Color.parseColor("#ECEFF1"));
        screen.setPadding(0, 130, 0, 0); // room for the permission overlay
        // The screen becomes the content view first, so every widget added afterwards is inside
        // the window that gets drawn.
        activity.setContentView(screen);

        // title bar (gradient), task centre entrance, curved accent
        HelpCenterTitleBar titleBar = new HelpCenterTitleBar(activity);
        // Mode 1 keeps the bar shown, since mode 0 hides it, and the two colours give it a
        // gradient background.
        titleBar.bind(new JSONObject("{titleBar:{mode:1,gradient:{enabled:true,colors:['#FF7043','#AB47BC']}}}"), "Help Centre", 1);
        // A zero width with weight 1 lets the title bar take whatever width the 80-pixel entrance
        // and the 30-pixel accent leave in the row.
        LinearLayout top = row(activity, titleBar, 1f);
        GarriMexTaskCenterEntranceView entrance = new GarriMexTaskCenterEntranceView(activity);
        entrance.updateNotificationStatus(true, true);
        top.addView(entrance, new LinearLayout.LayoutParams(80, 80));
        top.addView(new GarriMexCurvedAccentView(activity), new LinearLayout.LayoutParams(30, 80));
        screen.addView(top);

        // FAQ home: the eight module delegates and a binder that fills them
        MultiItemTypeAdapter<Integer> home = new MultiItemTypeAdapter<>(activity);
        // One binder serves the delegates that take it and fills the views each module hands to
        // it.
        FaqHomeModuleBinder binder = new ExampleBinder();
        home.addItemViewDelegate(new FaqSearchModuleAdapter(binder)).addItemViewDelegate(new AnnouncementModuleAdapter(binder))
                .addItemViewDelegate(new NotificationModuleAdapter(binder)).addItemViewDelegate(new FaqListModuleAdapter(binder))
                .addItemViewDelegate(new FaqSectionModuleAdapter(binder)).addItemViewDelegate(new OngoingTaskEntryModuleAdapter(binder))
                .addItemViewDelegate(new OngoingTicketEntryModuleAdapter(binder))
                .addItemViewDelegate(new BaseOngoingModuleAdapter(binder) {
                    // This anonymous delegate claims type 10, which is why 10 is the last entry of
                    // the data below.
                    public int getBindModuleType() { return 10; }
                    public void onBindModule(GarriMexFaqOngoingModule m) {
                        GarriMexFaqOngoingModule.OngoingData d = new GarriMexFaqOngoingModule.OngoingData();
                        // Unlike the widget test, count text and status text are both filled here.
                        d.visible = true; d.icon = "garrimex_svg_ic_task"; d.title = "Ongoing request"; d.countText = "2";
                        d.statusText = "Processing"; d.subtitle = "Refund for order 1042";
                        m.bind(d);
                    }
                });
        // The list order is the order in which the modules stack on screen, because showAll adds
        // rows by position.
        home.setData(Arrays.asList(9, 2, 6, 7, 8, 4, 3, 10));
        showAll(home, screen);

        // task list: an unread task, a read one, the loading row
        TaskListAdapter tasks = new TaskListAdapter();
        tasks.updateStatusCount(Arrays.asList(task("T-1", "Account locked", "Processing", true), task("T-2", "Missing reward", "Resolved", false)));
        tasks.onLoadMore();
        showAll(tasks, screen);

        // chat rows and reply rows
        IntentEntity refunds = new IntentEntity("Refunds", Arrays.asList(new IntentEntity("Refund status", null)));
        MultiItemTypeAdapter<Message> chat = new MultiItemTypeAdapter<>(activity);
        chat.addItemViewDelegate(new AgentTaskTipAdapter(activity, null)).addItemViewDelegate(new SmartIntentCardAdapter(activity, null))
                .addItemViewDelegate(new AssignStatusAdapter(activity));
        // Three messages, one row for each of the three delegates registered above.
        chat.setData(Arrays.asList(new AgentMessage(106, "Your ticket became task T-1.", new TaskTip("T-1")),
                new SmartIntentCardMessage("", Arrays.asList(refunds, new IntentEntity("Talk to an agent", null))),
                new Message(3, "", Message.SENDER_AGENT)));
        showAll(chat, screen);
        TaskReplyListAdapter replies = new TaskReplyListAdapter(activity, null);
        FileMessage video = new FileMessage(Message.TYPE_VIDEO, "https://127.0.0.1/clip.mp4", Message.SENDER_USER, "clip.mp4", "2 MB");
        video.setMsgStatus(3);
        // Five rows covering text, image, video, file and evaluation. The image is given a
        // drawable name as its content rather than a URL.
        replies.setData(Arrays.asList(new Message(Message.TYPE_TEXT, "My reward did not arrive.", Message.SENDER_USER),
                new FileMessage(Message.TYPE_IMAGE, "garrimex_svg_ic_back", Message.SENDER_AGENT, "shot.png", "12 KB"), video,
                new FileMessage(Message.TYPE_FILE, "https://127.0.0.1/log.txt", Message.SENDER_AGENT, "log.txt", "3 KB"),
                new Message(Message.TYPE_EVALUATION, "Rated: very helpful", Message.SENDER_AGENT)));
        showAll(replies, screen);

        // self-service grid: tiles of 2x1, 1x1, 1x1, 2x1 units
        RecyclerView grid = new RecyclerView(activity);
        // Same settings as in the widget test: four units per row and 8-pixel gaps.
        grid.setLayoutManager(new SelfServiceFlowLayoutManager(4, 8, 8, 0));
        // Widths 2 + 1 + 1 fill the four units of the first row, so the last tile, 2 units wide,
        // starts a second row.
        grid.setAdapter(new Tiles(new int[]{2, 1, 1, 2}));
        // MATCH_PARENT width gives the layout manager the screen width to divide into four units.
        screen.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // the permission rationale on top; the request runs after its first draw
        PermissionRationaleOverlay.show(activity, () -> System.out.println("permission request runs"));
        // Runs whatever is queued on the main looper, so layout has happened before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. An unlaid-out view would give zero, and
        // createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view renders the whole window, overlay included, into the bitmap.
        decor.draw(new Canvas(bitmap));
        // Idled again so that work posted during this first draw, such as the permission request,
        // runs now.
        shadowOf(Looper.getMainLooper()).idle();
        File png = new File("target/garrimex-example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());

        // the web bridge, called as the FAQ page would
        WebView webView = new WebView(activity);
        BridgeWebViewClient bridge = new BridgeWebViewClient(activity, webView, new GarriMexWebProgress(activity));
        FormSessionState form = new FormSessionState();
        // Set before the form dispatch, so the id and name printed later are read from this
        // object.
        bridge.setFormSessionState(form);
        // org.json accepts unquoted keys and single-quoted strings, which is why this compact form
        // parses, as do the other JSON literals here.
        bridge.GarriMexFormDispatch("{type:1,id:'f1',name:'Refund form'}");
        // The data field is itself a JSON string, so its inner quotes are escaped, and the event
        // details sit two levels down.
        bridge.GarriMexDispatch("{type:1,data:'{\"statsType\":152,\"extendData\":{\"mainId\":\"m1\",\"contentId\":\"c1\",\"title\":\"Refunds\"}}'}");
        // A count of one: the latch opens when the submitted task runs.
        java.util.concurrent.CountDownLatch written = new java.util.concurrent.CountDownLatch(1);
        ActionHelper.INSTANCE.submit(written::countDown); // queued after the log write
        // If the task has not run within five seconds, await returns false and the run reads the
        // log as it stands.
        written.await(5, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("form: " + form.getFormId() + " " + form.getFormName());
        System.out.println("event log: " + FileUtil.getContentFromFile(ActionHelper.INSTANCE.getFilePath(activity)));

        // OkHttp with the interceptors against a local server
        AppInfo.appId = "example-app";
        AppInfo.appKey = "example-app-key";
        CipherUtil.key = "example-key-0016";
        SessionHolder.token = "example-token";
        try (MockWebServer server = new MockWebServer()) {
            // Queued before start, so the server answers the first request with this response.
            server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"code\":0}"));
            // Port 0 lets the system pick a free port, and server.url below builds the URL with
            // it.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            // OkHttp runs application interceptors on the outgoing request in the order they were
            // added. Logging, added last, therefore sees the request after the headers, the
            // signature and the encryption are applied, and it sees the response first.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CommonHeaderInterceptor())
                    .addInterceptor(new SigningInterceptor()).addInterceptor(new EncryptingInterceptor())
                    .addInterceptor(new LoggingInterceptor()).build();
            Request request = new Request.Builder().url(server.url("/faq/feedback"))
                    .post(RequestBody.create(MediaType.parse("application/json"), "{\"helpful\":true}")).build();
            // try-with-resources closes the response. body().string() can read the body only once.
            try (Response response = client.newCall(request).execute()) {
                System.out.println("response: " + response.code() + " " + response.body().string());
            }
            // Blocks until the server has recorded the request, the only one sent.
            RecordedRequest recorded = server.takeRequest();
            System.out.println("server got headers:\n" + recorded.getHeaders());
            // The body is printed as hex because the bytes the server received need not be text.
            System.out.println("server got body (" + recorded.getHeader("Content-Type") + "): " + recorded.getBody().readByteString().hex());
        }
    }

    /**
     * Adds first as the row's only child so far. Later children get fixed widths, and first takes
     * the rest by weight.
     */
    private static LinearLayout row(Activity activity, View first, float weight) {
        LinearLayout row = new LinearLayout(activity);
        row.addView(first, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return row;
    }

    /** Creates and binds every row of the adapter into the screen, as a RecyclerView would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void showAll(RecyclerView.Adapter adapter, LinearLayout screen) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(screen, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            screen.addView(holder.itemView);
        }
    }

    private static TaskEntity task(String code, String title, String status, boolean unread) {
        TaskEntity t = new TaskEntity();
        t.setTaskCode(code); t.setTitle(title); t.setStatus(status); t.setUnRead(unread);
        // A fixed creation time, so each run binds the same value.
        t.setCreateTime(1_765_000_000_000L);
        return t;
    }

    /**
     * Fills each module's views with fixed sample text, icons and colours. Each method receives
     * the views of one module.
     */
    private static final class ExampleBinder implements FaqHomeModuleBinder {
        public void onBindAnnouncement(ViewGroup outer, ImageView icon, ViewFlipper flipper) {
            flip(icon, flipper, "Maintenance tonight 02:00-03:00", "#FFF8E1");
            outer.setBackgroundColor(Color.parseColor("#FFF8E1"));
        }

        public void onBindNotification(ViewGroup outer, ImageView icon, ViewFlipper flipper) {
            flip(icon, flipper, "New: refunds within 24 hours", "#E3F2FD");
            outer.setBackgroundColor(Color.parseColor("#E3F2FD"));
        }

        /**
         * Sets the icon from a drawable found by name, then adds one TextView holding the text as
         * a page of the flipper, so each call adds one page.
         */
        private void flip(ImageView icon, ViewFlipper flipper, String text, String bg) {
            icon.setImageResource(icon.getContext().getResources().getIdentifier("garrimex_svg_ic_task", "drawable", icon.getContext().getPackageName()));
            TextView tv = new TextView(flipper.getContext());
            tv.setText(text);
            flipper.addView(tv);
        }

        public void onBindHotTopics(ViewGroup outer, View card, View fill, View titleRow, ImageView icon, TextView title, GarriMexFaqCardLayout list) {
            title.setText("Hot topics");
            list.show(Arrays.asList("How do I reset my password?", "Where is my reward?"), null, true, 1);
        }

        public void onBindFaqSection(ViewGroup outer, View card, View fill, View titleRow, ImageView icon, TextView title, GarriMexFaqCardLayout list) {
            title.setText("Payments");
            list.show(Arrays.asList("Top-up", "Refunds", "Invoices"), "More >", false, 3);
        }

        public void onBindSearch(GarriMexFakeSearch search) {
            search.setHint("Search the help centre");
            search.setBackgroundColor(Color.WHITE);
        }

        public void onBindOngoingTask(GarriMexFaqInTaskCenterModule module) {
            GarriMexFaqInTaskCenterModule.InTaskCenterData d = new GarriMexFaqInTaskCenterModule.InTaskCenterData();
            d.visible = true; d.count = 3; d.sectionTitle = "Task centre"; d.hasUnread = true; d.title = "Account locked";
            // Same data shape as in the widget test, this time with a time set.
            d.time = 1_765_000_000_000L; d.status = "Processing";
            module.bind(d, null);
        }

        public void onBindOngoingTicket(GarriMexFaqInTicketModule module) {
            GarriMexFaqInTicketModule.InTicketData d = new GarriMexFaqInTicketModule.InTicketData();
            d.visible = true; d.sectionTitle = "My tickets"; d.senderType = GarriMexFaqInTicketModule.SENDER_AGENT;
            d.summary = "We have refunded your order."; d.messageTime = 1_765_000_000_000L; d.hasUnread = true;
            // JSONException is checked and this binder method cannot throw it, so it is rethrown
            // unchecked.
            try {
                // Mode 1 keeps the title row that mode 0 hides in the widget test.
                module.bind(d, new JSONObject("{titleBar:{mode:1,fillColor:'#FFE0B2'}}"));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Tiles of the self-service grid, each widthUnits wide and one unit high. */
    private static final class Tiles extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements SelfServiceFlowLayoutManager.SpanSizeProvider {
        private final int[] widths;
        /**
         * Indexed by position, so it needs at least as many colours as there are widths (four each
         * here), or binding throws.
         */
        private final List<String> colours = Arrays.asList("#26A69A", "#5C6BC0", "#EF5350", "#FFCA28");

        Tiles(int[] widths) {
            this.widths = widths;
        }

        public int getItemWidthUnits(int position) { return widths[position]; }
        public int getItemHeightUnits(int position) { return 1; }
        public int getItemCount() { return widths.length; }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around a
            // plain TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            tv.setText("Service " + (position + 1));
            tv.setBackgroundColor(Color.parseColor(colours.get(position)));
        }
    }
}
