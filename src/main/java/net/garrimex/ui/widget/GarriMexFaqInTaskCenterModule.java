/*
 * Renders a task-center summary card. bind takes an InTaskCenterData and an optional remote style
 * JSON, and hides the whole module when the data is null or not visible. Otherwise it fills the
 * title bar, count badge, title, unread dot, time, status tag and a "View >" link. The style's
 * titleBar mode decides whether the bar is hidden, transparent or painted; only mode 1 defers the
 * cardFill layout by posting it to the title row, and the field pendingCardFillLayout tracks that
 * posted runnable across binds. Colors come from the remote style with theme palette fallbacks,
 * and private helpers apply the count badge, status tag and bar background.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.config.InTaskCenterStyleDefaults;
import net.garrimex.ui.task.TaskStatusViewModeHelper;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

import app.support.ResourceUtils;

/**
 * Task Center / 任务中心模块。
 *
 * 层级结构：
 * - outer：外层透明容器
 * - card：卡片层
 * - cardFill：卡片填充层
 */
public class GarriMexFaqInTaskCenterModule extends FrameLayout {

    /**
     * Read once per bind call. visible false, like a null holder, hides the module; a count of
     * zero or less hides the badge; a time of zero or less hides the time line; status,
     * statusListViewMode and currentStatus together pick the status tag text.
     */
    public static class InTaskCenterData {
        public boolean visible;
        public int count;
        public String sectionTitle;
        public boolean hasUnread;
        public String title;
        public long time;
        public String status;
        public int statusListViewMode;
        public String currentStatus;
        /**
         * Attached both to the whole module and to the "View >" text; null removes a listener set
         * by an earlier bind.
         */
        public View.OnClickListener clickListener;
    }

    /**
     * Layer views found in the constructor and handed out through the getters; outer is the only
     * one the constructor checks for null.
     */
    private final ViewGroup outer;
    private final ViewGroup card;
    private final View cardFill;
    /**
     * Hidden, transparent or painted according to the titleBar mode, and also passed to
     * HelpCenterCardShell.layoutCardFill alongside cardFill.
     */
    private final View titleRow;
    private final ImageView ivTitleIcon;
    private final TextView tvSectionTitle;
    private final TextView tvCount;
    private final TextView tvTitle;
    private final View unreadDot;
    private final TextView tvTime;
    private final TextView tvStatus;
    private final TextView tvViewDetails;
    /**
     * Runnable posted by the latest separated-mode bind, kept so the next bind can cancel it
     * before it runs; null when nothing is pending.
     */
    private Runnable pendingCardFillLayout;

    public GarriMexFaqInTaskCenterModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqInTaskCenterModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and resolves each child by resource name through
     * ResResolver. Clipping is turned off here and on outer so the card layers can draw past their
     * parents' bounds.
     */
    public GarriMexFaqInTaskCenterModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(Color.TRANSPARENT);
        View.inflate(context,
                ResResolver.getLayoutId("garrimex_layout_faq_in_task_center_module"), this);
        outer = findViewById(ResResolver.getViewId("garrimex_in_task_center_outer"));
        card = findViewById(ResResolver.getViewId("garrimex_in_task_center_card"));
        cardFill = findViewById(ResResolver.getViewId("garrimex_in_task_center_card_fill"));
        titleRow = findViewById(ResResolver.getViewId("garrimex_in_task_center_title_row"));
        ivTitleIcon = findViewById(ResResolver.getViewId("garrimex_iv_in_task_center_title_icon"));
        tvSectionTitle = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_section_title"));
        tvCount = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_count"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_title"));
        unreadDot = findViewById(ResResolver.getViewId("garrimex_v_in_task_center_unread"));
        tvTime = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_time"));
        tvStatus = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_status"));
        tvViewDetails = findViewById(ResResolver.getViewId("garrimex_tv_in_task_center_view_details"));
        if (outer != null) {
            outer.setClipChildren(false);
            outer.setClipToPadding(false);
        }
    }

    /**
     * Getters expose the three card layers so code outside this class can work with them directly.
     */
    public ViewGroup getOuter() {
        return outer;
    }

    public ViewGroup getCard() {
        return card;
    }

    public View getCardFill() {
        return cardFill;
    }

    /**
     * @return true 表示模块可见；false 表示无可见内容
     */
    public boolean bind(InTaskCenterData data, JSONObject remoteStyle) {
        // A null holder and visible == false are treated alike: the module goes GONE and bind
        // returns false without touching any child view.
        if (data == null || !data.visible) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);

        // With no style or no titleBar object the mode defaults to 1, so a bare style still gets a
        // painted, separated title bar.
        JSONObject titleBar = remoteStyle != null ? remoteStyle.optJSONObject("titleBar") : null;
        int titleBarMode = titleBar != null ? titleBar.optInt("mode", 1) : 1;
        // An empty resolved hex falls back to the theme primary text color, and alpha 1.0 makes it
        // opaque. The same color is used later for the count badge.
        String animatedTitleColor = HelpCenterCardShell.resolveTitleColorHex(
                remoteStyle, GarriMexTheme.ColorPalette.primaryText, GarriMexTheme.ColorPalette.background);
        int animatedTitleColorInt = Styles.getColorWithAlpha(
                TextUtils.isEmpty(animatedTitleColor) ? GarriMexTheme.ColorPalette.primaryText : animatedTitleColor, 1.0);
        // mode 0：隐藏标题栏；mode 2：标题栏背景透明；其余：应用标题栏背景
        if (titleBarMode == 0) {
            titleRow.setVisibility(GONE);
            titleRow.setBackground(null);
        } else {
            titleRow.setVisibility(VISIBLE);
            if (titleBarMode == 2) {
                titleRow.setBackgroundColor(Color.TRANSPARENT);
            } else {
                applyTitleBarBackground(remoteStyle);
            }
            // 先重置为默认字体，再按配置决定是否加粗
            tvSectionTitle.setTypeface(Typeface.DEFAULT);
            Styles.reRenderTextView(tvSectionTitle, data.sectionTitle, animatedTitleColorInt, true, 14);
            // titleBold defaults to true when the key is missing, but with no titleBar object at
            // all the title keeps the default typeface.
            if (titleBar != null && titleBar.optBoolean("titleBold", true)) {
                Styles.applyBoldTypeface(tvSectionTitle);
            }
            String titleIconUrl = titleBar != null
                    ? JsonHelper.optString(titleBar, "icon") : "";
            Styles.loadIconOrHide(ivTitleIcon, titleIconUrl);
        }

        // Only mode exactly 1 counts as separated. For example, mode 3 still paints the bar
        // through applyTitleBarBackground but lays out cardFill at once, and mode 0 is never
        // separated because the bar is GONE.
        final boolean titleBarSeparated = titleBarMode == 1
                && titleRow.getVisibility() == VISIBLE;
        // Wraps the layout step so the same code can run either inside bind or later from the
        // title row's message queue.
        Runnable layoutCardFill = new Runnable() {
            @Override
            public void run() {
                HelpCenterCardShell.layoutCardFill(cardFill, titleRow, titleBarSeparated);
            }
        };
        // 分离模式需等待标题栏完成布局后再铺设 cardFill
        titleRow.removeCallbacks(pendingCardFillLayout);
        // Clearing the field after cancelling means a bind that lays out at once leaves nothing
        // behind for the next bind to cancel.
        pendingCardFillLayout = null;
        if (titleBarSeparated) {
            // Each bind posts its own runnable, which captures that bind's flag. A later bind
            // removes a runnable that is still pending from an earlier one.
            pendingCardFillLayout = layoutCardFill;
            titleRow.post(layoutCardFill);
        } else {
            // Modes 0, 2 and any value other than 1 lay out cardFill synchronously inside bind.
            layoutCardFill.run();
        }

        // Body text color from the style, with primary text and background as fallbacks.
        // secondaryColor below is this color at the style's secondary-text alpha and is used for
        // the time and the "View >" text.
        int titleColor = HelpCenterCardShell.resolveTextColorInt(remoteStyle,
                GarriMexTheme.ColorPalette.primaryText,
                GarriMexTheme.ColorPalette.background);
        // The accent color is used for the status tag text, and its background is the same accent
        // at the label background alpha from the style.
        int redColor = Styles.getColor(GarriMexTheme.ColorPalette.accent);
        int redBgColor = Styles.getColorWithAlpha(redColor,
                InTaskCenterStyleDefaults.resolveInTaskCenterLabelBackgroundAlpha(remoteStyle));
        int secondaryColor = Styles.getColorWithAlpha(titleColor,
                InTaskCenterStyleDefaults.resolveInTaskCenterSecondaryTextAlpha(remoteStyle));

        // The badge follows the section title's color, not the body text color.
        applyCountBadge(data.count, animatedTitleColorInt);

        Styles.reRenderTextView(tvTitle, data.title != null ? data.title : "",
                titleColor, true, 14);

        if (data.hasUnread) {
            unreadDot.setVisibility(VISIBLE);
            // The dot uses a fixed opaque color and a 999 corner value rather than a theme color,
            // so it looks the same under any style.
            unreadDot.setBackground(Styles.getDrawable(0xFFFF4747, 999));
        } else {
            unreadDot.setVisibility(GONE);
        }

        // Zero or negative times hide the line. The visible branch sets VISIBLE first, so a line
        // hidden by an earlier bind comes back.
        if (data.time > 0) {
            tvTime.setVisibility(VISIBLE);
            Styles.reRenderTextView(tvTime,
                    DateFormatUtil.dateFormat(data.time, "yyyy-MM-dd HH:mm"),
                    secondaryColor, true, 12);
        } else {
            tvTime.setVisibility(GONE);
        }

        // TaskStatusViewModeHelper picks the text from the list view mode and the two status
        // strings; an empty result makes applyStatusTag hide the tag.
        String badgeText = TaskStatusViewModeHelper.resolveListBadgeText(
                data.statusListViewMode, data.status, data.currentStatus);
        applyStatusTag(badgeText, redColor, redBgColor);

        // 拼接 "View >" 文案，取不到本地化文案时使用 "View"
        String viewLabel = ResResolver.getString("garrimex_view");
        if (TextUtils.isEmpty(viewLabel)) {
            viewLabel = "View";
        }
        String moreText = ResourceUtils.concat(viewLabel, " >");
        Styles.reRenderTextView(tvViewDetails, moreText, secondaryColor, true, 12);

        // A tap on the module or on the "View >" text runs the same listener.
        setOnClickListener(data.clickListener);
        tvViewDetails.setOnClickListener(data.clickListener);
        return true;
    }

    /**
     * Hides the badge for zero or negative counts; otherwise it builds a pill. Its height is 20dp
     * and its corner radius is half of that, 10dp. A single digit stays under the 20dp minimum
     * width and shows as a circle, while longer numbers grow wider with 6dp of padding on each
     * side. The background is the text color at 0.4 alpha.
     */
    private void applyCountBadge(int count, int badgeTextColor) {
        if (count <= 0) {
            tvCount.setVisibility(GONE);
            return;
        }

        int badgeHeight = Styles.dpToPx(getContext(), 20f);
        int badgeRadius = badgeHeight / 2;
        int horizontalPadding = Styles.dpToPx(getContext(), 6f);
        int badgeBgColor = Styles.getColorWithAlpha(badgeTextColor, 0.4f);
        Styles.reRenderTextView(tvCount, String.valueOf(count), badgeTextColor, true, 12);
        // Dropping font padding and centering keeps the digits centered within the fixed minimum
        // height.
        tvCount.setIncludeFontPadding(false);
        tvCount.setGravity(Gravity.CENTER);
        tvCount.setMinHeight(badgeHeight);
        tvCount.setMinWidth(badgeHeight);
        tvCount.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        tvCount.setBackground(Styles.getDrawable(badgeBgColor, badgeRadius));
        tvCount.setVisibility(VISIBLE);
    }

    /**
     * Empty or null text hides the tag; otherwise the text is drawn in the given color on a
     * background with a 999 corner value, and VISIBLE is restored.
     */
    private void applyStatusTag(String text, int textColor, int backgroundColor) {
        if (TextUtils.isEmpty(text)) {
            tvStatus.setVisibility(GONE);
            return;
        }

        Styles.reRenderTextView(tvStatus, text, textColor, true, 12);
        tvStatus.setIncludeFontPadding(false);
        tvStatus.setGravity(Gravity.CENTER);
        tvStatus.setBackground(Styles.getDrawable(backgroundColor, 999));
        tvStatus.setVisibility(VISIBLE);
    }

    /**
     * Paints a gradient only when titleBar.gradient is enabled and resolves to at least two
     * colors, the fewest a GradientDrawable gradient takes. In every other case, including a null
     * style, the bar gets HelpCenterTitleBar's solid color with the theme background as default.
     */
    private void applyTitleBarBackground(JSONObject style) {
        JSONObject gradientObj = null;
        if (style != null) {
            JSONObject titleBar = style.optJSONObject("titleBar");
            gradientObj = titleBar != null ? titleBar.optJSONObject("gradient") : null;
        }
        if (HelpCenterCardShell.isGradientEnabled(gradientObj)) {
            // The titleBar object is passed as a second source next to the gradient block when the
            // colors are resolved.
            int[] colors = HelpCenterCardShell.resolveGradientColorInts(
                    gradientObj,
                    style != null ? style.optJSONObject("titleBar") : null);
            if (colors != null && colors.length >= 2) {
                GradientDrawable gradientDrawable =
                        new GradientDrawable(
                                HelpCenterCardShell.resolveGradientOrientation(gradientObj),
                                colors);
                titleRow.setBackground(gradientDrawable);
                // Returning here keeps the solid-color fallback below from replacing the gradient.
                return;
            }
        }
        titleRow.setBackgroundColor(
                HelpCenterTitleBar.resolveTitleBarBackgroundColorInt(
                        style, GarriMexTheme.ColorPalette.background));
    }
}
