/*
 * Binds the SDK's RecyclerView adapters and item delegates directly, without a RecyclerView, and
 * checks the text, visibility and sizes of the resulting rows and what a tap does. Taps that open
 * a page are observed as PageHoppingEvents, which setUp collects from the default EventBus into
 * events in posting order; other taps are seen through listeners each test installs. The task
 * list, the chat delegates, the reply list and the FAQ home module delegates each get one test,
 * and views are looked up by resource name through ResResolver.
 */
package net.garrimex;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garrimex.config.GarriMexContext;
import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.SmartIntentCardMessage;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.TaskTip;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.ui.adapter.TaskListAdapter;
import net.garrimex.ui.adapter.TaskReplyListAdapter;
import net.garrimex.ui.adapter.cs.agent.AgentTaskTipAdapter;
import net.garrimex.ui.adapter.cs.agent.SmartIntentCardAdapter;
import net.garrimex.ui.adapter.cs.other.AssignStatusAdapter;
import net.garrimex.ui.adapter.faq.home.*;
import net.garrimex.ui.widget.*;
import net.garrimex.utils.ResResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The list adapters and row delegates bind the data given to them and report taps. */
@RunWith(RobolectricTestRunner.class)
public class GarriMexAdaptersTest {
    private Application app;
    private FrameLayout parent;
    /**
     * Every object posted on the default EventBus while a test runs, in posting order, so
     * events.get(0) is the first page the test opened.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GarriMexContext.getInstance().init(app);
        parent = new FrameLayout(app);
        EventBus.getDefault().register(events::add);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private View bind(RecyclerView.Adapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private <V extends View> V find(View root, String id) {
        return root.findViewById(ResResolver.getViewId(id));
    }

    @Test
    public void taskRowsShowTaskAndOpenItsPage() {
        TaskEntity task = new TaskEntity();
        task.setTaskCode("T-9"); task.setTitle("Locked"); task.setStatus("Open"); task.setUnRead(true);
        TaskListAdapter adapter = new TaskListAdapter();
        // One task, then onLoadMore appends a loading row, so position 0 is the task and position
        // 1 shows a progress bar.
        adapter.updateStatusCount(new ArrayList<>(Arrays.asList(task)));
        adapter.onLoadMore();
        View row = bind(adapter, 0);
        assertEquals("Locked", ((TextView) find(row, "garrimex_tv_name")).getText().toString());
        assertEquals("Open", ((TextView) find(row, "garrimex_tv_status")).getText().toString());
        assertEquals(View.VISIBLE, find(row, "garrimex_v_unread_status").getVisibility());
        assertNotNull(find(bind(adapter, 1), "garrimex_progress_bar"));
        // Clicking the task posts a page jump with page code 1010 carrying the task code, and
        // clears the task's unread flag.
        row.performClick();
        PageHoppingEvent e = (PageHoppingEvent) events.get(0);
        assertEquals(1010, e.getPageCode());
        assertEquals("T-9", e.getArguments().getString("task_code"));
        assertFalse(task.isUnRead());

        // With this entry source the same task binds in the history layout: the title goes to the
        // history body, the status is hidden, and a click passes the ticket id instead of the task
        // code; events.get(1) is that second jump.
        adapter.setEntrySource("faq_home_profile_history_ticket");
        task.setTicketId("K-1");
        row = bind(adapter, 0);
        assertEquals("Locked", ((TextView) find(row, "garrimex_tv_history_body")).getText().toString());
        assertEquals(View.GONE, find(row, "garrimex_tv_status").getVisibility());
        row.performClick();
        assertEquals("K-1", ((PageHoppingEvent) events.get(1)).getArguments().getString("history_detail_ticket_id"));
    }

    @Test
    public void chatDelegatesBindTipIntentsAndAssignLine() {
        MultiItemTypeAdapter<Message> chat = new MultiItemTypeAdapter<>(app);
        SmartIntentCardAdapter cards = new SmartIntentCardAdapter(app, null);
        List<Object> cardEvents = new ArrayList<>();
        cards.setOnIntentCardEventListener(new SmartIntentCardAdapter.OnIntentCardEventListener() {
            public void onIntentSelected(IntentEntity intent) { cardEvents.add(intent.getIntentName()); }
            public void onCardStateChanged(int position, SmartIntentCardMessage m) { cardEvents.add(m.isShowingSubMenu()); }
        });
        // Delegates are added in this order, and the three messages below bind by position to the
        // task tip, the intent card and the assignment line.
        chat.addItemViewDelegate(new AgentTaskTipAdapter(app, null)).addItemViewDelegate(cards).addItemViewDelegate(new AssignStatusAdapter(app));
        // Two top-level intents: Refunds, which has one child Status, and Agent, which has none.
        SmartIntentCardMessage card = new SmartIntentCardMessage("", Arrays.asList(
                new IntentEntity("Refunds", Arrays.asList(new IntentEntity("Status", null))), new IntentEntity("Agent", null)));
        chat.setData(Arrays.asList(new AgentMessage(106, "Task made", new TaskTip("T-3")), card, new Message(3, "", 1)));

        View tip = bind(chat, 0);
        assertEquals("Task made", ((TextView) find(tip, "garrimex_tv_task_tip")).getText().toString());
        find(tip, "garrimex_tv_learn_more").performClick();
        assertEquals("T-3", ((PageHoppingEvent) events.get(0)).getArguments().getString("task_code"));

        LinearLayout intents = find(bind(chat, 1), "garrimex_ll_intent_list");
        assertEquals(2, intents.getChildCount());
        // Tapping an intent that has children opens its sub-menu instead of selecting it: only
        // onCardStateChanged fires, reporting the sub-menu as shown, and the card's current list
        // becomes those children.
        intents.getChildAt(0).performClick();
        assertEquals(Arrays.asList((Object) true), cardEvents);
        assertEquals("Status", card.getCurrentIntentList().get(0).getIntentName());
        // Moves the main looper clock on one second so anything the tap posted or delayed has run
        // before the card is bound again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((LinearLayout) find(bind(chat, 1), "garrimex_ll_intent_list")).getChildAt(0).performClick();
        assertEquals("Status", cardEvents.get(1));

        assertEquals("You have been switched to an agent", ((TextView) bind(chat, 2)).getText().toString());

        // A tip row recycled for a message without a tip neither shows nor opens the earlier task.
        ViewHolder row = chat.onCreateViewHolder(parent, chat.getItemViewType(0));
        chat.onBindViewHolder(row, 0);
        chat.setData(Arrays.asList(new AgentMessage(106, "No task", null)));
        chat.onBindViewHolder(row, 0);
        assertEquals("", ((TextView) find(row.itemView, "garrimex_tv_task_tip")).getText().toString());
        // Counts events before the tap so the check holds whatever earlier taps posted.
        int opened = events.size();
        find(row.itemView, "garrimex_tv_learn_more").performClick();
        assertEquals(opened, events.size());
    }

    @Test
    public void replyRowsBindFileAndOfferRetry() {
        TaskReplyListAdapter replies = new TaskReplyListAdapter(app, null);
        List<Message> retried = new ArrayList<>();
        replies.setOnAdapterEventWrapper((position, message) -> retried.add(message));
        // An image message with message status 3, the row expected to show the retry icon.
        FileMessage image = new FileMessage(Message.TYPE_IMAGE, "garrimex_svg_ic_file", 2, "a.png", "1 KB");
        image.setMsgStatus(3);
        replies.setData(Arrays.asList(new FileMessage(Message.TYPE_FILE, "https://127.0.0.1/f", 1, "log.txt", "3 KB"), image));
        View file = bind(replies, 0);
        assertEquals("log.txt", ((TextView) find(file, "garrimex_tv_file_name")).getText().toString());
        assertEquals("3 KB", ((TextView) find(file, "garrimex_tv_file_size")).getText().toString());
        float density = app.getResources().getDisplayMetrics().density;
        // The file icon is 45 dp tall, converted by rounding half up: at density 2 that is
        // (int)(90 + 0.5) = 90 pixels.
        assertEquals((int) (45 * density + 0.5f), find(file, "garrimex_iv_file").getLayoutParams().height);
        View media = bind(replies, 1);
        View retry = find(media, "garrimex_iv_msg_retry");
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The retry tap hands the message itself to the wrapper listener.
        retry.performClick();
        assertEquals(Arrays.asList((Message) image), retried);
    }

    @Test
    public void faqModuleDelegatesHandTheirViewsToTheBinder() {
        List<View> bound = new ArrayList<>();
        // A proxy FaqHomeModuleBinder whose every method records each of its arguments as a View,
        // so the test sees exactly which views a delegate hands over without implementing the
        // interface.
        FaqHomeModuleBinder binder = (FaqHomeModuleBinder) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{FaqHomeModuleBinder.class}, (p, m, args) -> {
                    for (Object a : args) bound.add((View) a);
                    return null;
                });
        List<ItemViewDelegate<Integer>> delegates = Arrays.asList(new AnnouncementModuleAdapter(binder), new OngoingTicketEntryModuleAdapter(binder),
                new OngoingTaskEntryModuleAdapter(binder), new NotificationModuleAdapter(binder), new FaqListModuleAdapter(binder),
                new FaqSectionModuleAdapter(binder), new FaqSearchModuleAdapter(binder), new BaseOngoingModuleAdapter(binder) {
                    public int getBindModuleType() { return 10; }
                    public void onBindModule(GarriMexFaqOngoingModule module) { bound.add(module); }
                });
        // types lists the item for each delegate in order and viewCounts how many views that
        // delegate should pass to the binder; only the length of types is read, and the data below
        // repeats the same values.
        int[] types = {2, 3, 4, 6, 7, 8, 9, 10};
        int[] viewCounts = {3, 1, 1, 3, 7, 7, 1, 1};
        MultiItemTypeAdapter<Integer> home = new MultiItemTypeAdapter<>(app);
        for (ItemViewDelegate<Integer> d : delegates) home.addItemViewDelegate(d);
        home.setData(Arrays.asList(2, 3, 4, 6, 7, 8, 9, 10));
        for (int i = 0; i < types.length; i++) {
            // A null item at position 0 is claimed by none of the delegates.
            assertFalse(delegates.get(i).isForViewType(null, 0));
            // Cleared each round, so bound holds only what binding position i passed, and position
            // i must reach delegate i.
            bound.clear();
            bind(home, i);
            assertEquals(viewCounts[i], bound.size());
            assertFalse(bound.contains(null));
        }
        // After the loop bound holds the last round, type 10, whose one entry is the module
        // itself.
        assertTrue(bound.get(0) instanceof GarriMexFaqOngoingModule);
    }
}
