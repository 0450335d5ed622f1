/*
 * Robolectric tests that build each help-centre widget against the test application, bind plain
 * data or JSON settings to it, and check the resulting texts, visibilities, backgrounds and drawn
 * colours. Views are looked up by resource name through ResResolver, so setUp initialises the
 * shared context singleton before any widget is built. Drawing is checked with a Canvas subclass
 * that records its calls instead of rasterising them. The grid tests run the planner and the flow
 * layout manager on fixed sizes, and each expected cell and offset follows from simple arithmetic.
 */
package net.garrimex;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.config.GarriMexContext;
import net.garrimex.ui.widget.*;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The help centre widgets show the data bound to them. */
@RunWith(RobolectricTestRunner.class)
public class GarriMexWidgetsTest {
    /**
     * Robolectric's application, reused by setUp and every test as the widgets' context.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, so every widget and id lookup below finds the singleton
        // initialised with this application.
        GarriMexContext.getInstance().init(app);
    }

    /**
     * Finds a view by its resource name under root and returns its text. If the view is not in
     * that tree, findViewById gives null and the test fails with a NullPointerException. A view
     * that is not a TextView fails the cast.
     */
    private String text(View root, String id) {
        return ((TextView) root.findViewById(ResResolver.getViewId(id))).getText().toString();
    }

    /**
     * Uses the same lookup as text() and returns View.VISIBLE, INVISIBLE or GONE for the
     * comparisons below.
     */
    private int visibility(View root, String id) {
        return root.findViewById(ResResolver.getViewId(id)).getVisibility();
    }

    @Test
    public void taskCenterModuleShowsTaskAndCount() {
        // bind reports whether the module shows: true for visible data, and false once visible is
        // cleared, when the module itself becomes GONE.
        GarriMexFaqInTaskCenterModule module = new GarriMexFaqInTaskCenterModule(app);
        GarriMexFaqInTaskCenterModule.InTaskCenterData d = new GarriMexFaqInTaskCenterModule.InTaskCenterData();
        // No time is set, which is why the time view is expected GONE; hasUnread is what makes the
        // unread dot VISIBLE.
        d.visible = true; d.count = 3; d.sectionTitle = "Tasks"; d.title = "Locked"; d.status = "Open"; d.hasUnread = true;
        // An empty listener is enough, because the test only checks that bind attached a listener
        // to the module.
        View.OnClickListener click = v -> { };
        d.clickListener = click;
        assertTrue(module.bind(d, null));
        assertEquals("Tasks", text(module, "garrimex_tv_in_task_center_section_title"));
        assertEquals("3", text(module, "garrimex_tv_in_task_center_count"));
        assertEquals("Open", text(module, "garrimex_tv_in_task_center_status"));
        // This text is not part of the data, so the module supplies it itself.
        assertEquals("View >", text(module, "garrimex_tv_in_task_center_view_details"));
        assertEquals(View.VISIBLE, visibility(module, "garrimex_v_in_task_center_unread"));
        assertEquals(View.GONE, visibility(module, "garrimex_tv_in_task_center_time"));
        assertTrue(module.hasOnClickListeners());
        // The same data object is rebound with only visible changed, so the hiding path runs on an
        // otherwise filled module.
        d.visible = false;
        assertFalse(module.bind(d, null));
        assertEquals(View.GONE, module.getVisibility());
    }

    @Test
    public void ticketAndOngoingModulesShowTheirTexts() throws Exception {
        GarriMexFaqInTicketModule ticket = new GarriMexFaqInTicketModule(app);
        GarriMexFaqInTicketModule.InTicketData t = new GarriMexFaqInTicketModule.InTicketData();
        // SENDER_PLAYER is expected to render as the label "You".
        t.visible = true; t.senderType = GarriMexFaqInTicketModule.SENDER_PLAYER; t.summary = "Refunded";
        // Title bar mode 0 in the JSON hides the title row, which the last assertion of this block
        // checks.
        ticket.bind(t, new JSONObject("{titleBar:{mode:0}}"));
        assertEquals("You", text(ticket, "garrimex_tv_in_ticket_label"));
        assertEquals("Refunded", text(ticket, "garrimex_tv_in_ticket_summary"));
        assertEquals("Continue conversation >", text(ticket, "garrimex_tv_in_ticket_continue"));
        assertEquals(View.GONE, visibility(ticket, "garrimex_in_ticket_title_row"));

        GarriMexFaqOngoingModule ongoing = new GarriMexFaqOngoingModule(app);
        GarriMexFaqOngoingModule.OngoingData o = new GarriMexFaqOngoingModule.OngoingData();
        // An empty countText and an unset statusText are each expected to leave their view GONE.
        o.visible = true; o.title = "Ongoing"; o.subtitle = "Order 1"; o.countText = "";
        ongoing.bind(o);
        assertEquals("Ongoing", text(ongoing, "garrimex_tv_ongoing_title"));
        assertEquals(View.GONE, visibility(ongoing, "garrimex_tv_ongoing_count"));
        assertEquals(View.GONE, visibility(ongoing, "garrimex_tv_ongoing_status"));
        // The root view's background is expected to be the custom card drawable rather than a
        // plain colour.
        assertTrue(ongoing.findViewById(ResResolver.getViewId("garrimex_rl_ongoing_root")).getBackground() instanceof GarriMexOngoingCardDrawable);
    }

    @Test
    public void titleBarAndEntranceFollowTheirSettings() throws Exception {
        HelpCenterTitleBar bar = new HelpCenterTitleBar(app);
        // With the gradient enabled and two colours given, the bar's background is expected to be
        // a GradientDrawable.
        bar.bind(new JSONObject("{titleBar:{gradient:{enabled:true,colors:['#FF0000','#0000FF']}}}"), "Help", HelpCenterTitleBar.MODE_SEPARATED);
        assertEquals("Help", text(bar, "garrimex_tv_title_bar_title"));
        assertTrue(bar.getBackground() instanceof GradientDrawable);
        // Rebinding with mode 0 in the JSON hides the whole bar.
        bar.bind(new JSONObject("{titleBar:{mode:0}}"), "Help", 1);
        assertEquals(View.GONE, bar.getVisibility());
        // Surrounding spaces are accepted around a six-digit hex colour, but the three-digit short
        // form is rejected.
        assertTrue(HelpCenterTitleBar.looksLikeColorHex(" #A1B2C3 "));
        assertFalse(HelpCenterTitleBar.looksLikeColorHex("#FFF"));

        GarriMexTaskCenterEntranceView entrance = new GarriMexTaskCenterEntranceView(app);
        // TaskCenter.enabled is static shared state. While it is false, the entrance stays GONE
        // even with both status flags true. The test leaves it true when it ends.
        GarriMexTheme.TaskCenter.enabled = false;
        entrance.updateNotificationStatus(true, true);
        assertEquals(View.GONE, entrance.getVisibility());
        GarriMexTheme.TaskCenter.enabled = true;
        // With the flag back on, the entrance shows, and a false second argument keeps the unread
        // dot GONE.
        entrance.updateNotificationStatus(true, false);
        assertEquals(View.VISIBLE, entrance.getVisibility());
        assertEquals(View.GONE, visibility(entrance, "garrimex_v_unread_status"));
    }

    /** Records the colour of each shape drawn (no native graphics: the pinned runtime has no Linux Arm library). */
    private static final class ColourCanvas extends Canvas {
        /**
         * Each entry holds the shape kind and the paint colour in ARGB hex (opaque white is
         * ffffffff), plus the width for rounded rectangles. Entries appear in call order.
         */
        final java.util.List<String> drawn = new java.util.ArrayList<>();

        ColourCanvas(int width, int height) {
            // A real bitmap of the drawable's size backs the base Canvas. Only the two overridden
            // calls are recorded.
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRoundRect(android.graphics.RectF rect, float rx, float ry, android.graphics.Paint paint) {
            drawn.add("roundRect " + Integer.toHexString(paint.getColor()) + " " + rect.width());
        }

        @Override
        public void drawPath(android.graphics.Path path, android.graphics.Paint paint) {
            drawn.add("path " + Integer.toHexString(paint.getColor()));
        }
    }

    @Test
    public void cardDrawableAndAccentViewDrawTheirColours() {
        // Expected result: one rounded rectangle across the full 200-pixel width in the fill
        // colour, then one path in the accent colour, in that order.
        GarriMexOngoingCardDrawable card = new GarriMexOngoingCardDrawable(app, 0, 0);
        card.setColors(Color.WHITE, Color.RED);
        card.setBounds(0, 0, 200, 60);
        ColourCanvas canvas = new ColourCanvas(200, 60);
        card.draw(canvas);
        assertEquals(java.util.Arrays.asList("roundRect ffffffff 200.0", "path ffff0000"), canvas.drawn);

        GarriMexCurvedAccentView accent = new GarriMexCurvedAccentView(app);
        accent.setAccentColor(Color.BLUE);
        // Laying the view out at 20 by 40 gives it a size to draw in. With blue set, a single path
        // in ff0000ff is expected and no rectangle.
        accent.layout(0, 0, 20, 40);
        canvas = new ColourCanvas(20, 40);
        accent.draw(canvas);
        assertEquals(java.util.Collections.singletonList("path ff0000ff"), canvas.drawn);
    }

    @Test
    public void gridPlannerGapsAndFlowLayout() {
        // Tiles 0, 1 and 2 are 3, 2 and 1 units wide, and all are one unit high.
        SelfServiceGridPlanner.SpanLookup widths = new SelfServiceGridPlanner.SpanLookup() {
            public int getWidthUnits(int p) { return new int[]{3, 2, 1}[p]; }
            public int getHeightUnits(int p) { return 1; }
        };
        // The expected cells fit a grid four units wide. Tile 0 takes columns 0 to 2 of row 0.
        // Tile 1 cannot fit the one cell left, so it moves to row 1, columns 0 to 1. BACKFILL then
        // puts tile 2 into the gap at row 0, column 3.
        SelfServiceGridPlanner.PlanResult backfill = SelfServiceGridPlanner.plan(3, 4, widths, SelfServiceGridPlanner.FillMode.BACKFILL);
        assertEquals(3, backfill.placements.get(2).col);
        assertEquals(0, backfill.placements.get(2).row);
        // SEQUENTIAL does not go back to the gap here, so tile 2 follows tile 1 at row 1, column
        // 2.
        assertEquals(2, SelfServiceGridPlanner.plan(3, 4, widths, SelfServiceGridPlanner.FillMode.SEQUENTIAL).placements.get(2).col);

        Rect r = new Rect();
        // Only left and right offsets are expected for this item, 2 and 3 pixels; top and bottom
        // stay 0.
        FaqItemGapDecoration.computeOffsets(r, false, 1, 3, 3, false, 3, 8);
        assertEquals(new Rect(2, 0, 3, 0), r);

        RecyclerView rv = new RecyclerView(app);
        // The adapter below gives no tile sizes. The expected numbers fit equal square one-unit
        // cells, four to a row, with 8-pixel gaps.
        rv.setLayoutManager(new SelfServiceFlowLayoutManager(4, 8, 8, 0));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) { return new RecyclerView.ViewHolder(new View(p.getContext())) { }; }
            public void onBindViewHolder(RecyclerView.ViewHolder h, int p) { }
            public int getItemCount() { return 5; }
        });
        // The width is exactly 360 and the height is unspecified, so the layout manager chooses
        // the height from its rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 360, rv.getMeasuredHeight());
        // Each cell is (360 - 3 × 8) / 4 = 84 pixels. Five items make two rows, so the height is
        // 84 + 8 + 84 = 176.
        assertEquals(84 * 2 + 8, rv.getMeasuredHeight());
        assertEquals(5, rv.getChildCount());
        // The second item starts one cell plus one gap in: 84 + 8 = 92. The fifth item wraps to
        // row 1, also at 92.
        assertEquals(92, rv.getChildAt(1).getLeft());
        assertEquals(92, rv.getChildAt(4).getTop());
    }
}
