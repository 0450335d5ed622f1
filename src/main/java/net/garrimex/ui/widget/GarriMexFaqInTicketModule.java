/*
 * Renders a ticket-message card. bind takes an InTicketData and an optional remote style JSON, and
 * hides the module when the data is null or not visible. Otherwise it fills the title bar, sender
 * label, message summary, unread dot, time and a "Continue >" link. The style's titleBar mode
 * picks a hidden, transparent or painted bar, and only mode 1 defers the cardFill layout by
 * posting it to the title row. Text colors come from the style with theme fallbacks, while
 * InTicketStyleDefaults resolves the alphas for the label background and secondary text.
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
import net.garrimex.data.localize.config.InTicketStyleDefaults;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

import app.support.ResourceUtils;

/**
 * In Ticket / 工单消息模块。
 *
 * 层级结构：
 * - outer：外层透明容器
 * - card：卡片层
 * - cardFill：卡片填充层
 */
public class GarriMexFaqInTicketModule extends FrameLayout {

    /**
     * Codes read from InTicketData.senderType: 1 selects the agent label, 2 the player label, and
     * any other value hides the label.
     */
    public static final int SENDER_AGENT = 1;
    public static final int SENDER_PLAYER = 2;

    /**
     * Read once per bind. visible false or a null holder hides the module, and a messageTime of
     * zero or less hides the time.
     */
    public static class InTicketData {
        public boolean visible;
        public String sectionTitle;
        public int senderType;
        public String summary;
        public long messageTime;
        public boolean hasUnread;
        /**
         * Set on both the module and the "Continue >" text; null clears a listener from an earlier
         * bind.
         */
        public View.OnClickListener clickListener;
    }

    private final ViewGroup outer;
    private final ViewGroup card;
    private final View cardFill;
    /**
     * Shown, hidden or painted by titleBar mode, and passed to layoutCardFill together with
     * cardFill.
     */
    private final View titleRow;
    private final ImageView ivTitleIcon;
    private final TextView tvSectionTitle;
    private final TextView tvLabel;
    private final TextView tvSummary;
    private final View unreadDot;
    private final TextView tvTime;
    private final TextView tvContinue;

    public GarriMexFaqInTicketModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqInTicketModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and looks up each child by resource name through
     * ResResolver. Clipping is turned off here and on outer so the card layers can draw past their
     * parents' bounds.
     */
    public GarriMexFaqInTicketModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        setClipToPadding(false);
        setBackgroundColor(Color.TRANSPARENT);
        View.inflate(context,
                ResResolver.getLayoutId("garrimex_layout_faq_in_ticket_module"), this);
        outer = findViewById(ResResolver.getViewId("garrimex_in_ticket_outer"));
        card = findViewById(ResResolver.getViewId("garrimex_in_ticket_card"));
        cardFill = findViewById(ResResolver.getViewId("garrimex_in_ticket_card_fill"));
        titleRow = findViewById(ResResolver.getViewId("garrimex_in_ticket_title_row"));
        ivTitleIcon = findViewById(ResResolver.getViewId("garrimex_iv_in_ticket_title_icon"));
        tvSectionTitle = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_section_title"));
        tvLabel = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_label"));
        tvSummary = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_summary"));
        unreadDot = findViewById(ResResolver.getViewId("garrimex_v_in_ticket_unread"));
        tvTime = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_time"));
        tvContinue = findViewById(ResResolver.getViewId("garrimex_tv_in_ticket_continue"));
        if (outer != null) {
            outer.setClipChildren(false);
            outer.setClipToPadding(false);
        }
    }

    /**
     * Getters expose the three card layers for code outside this class.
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
    public boolean bind(InTicketData data, JSONObject remoteStyle) {
        // Null or invisible data sets the module GONE and returns false, leaving the children as
        // they were.
        if (data == null || !data.visible) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);

        JSONObject titleBar = remoteStyle != null ? remoteStyle.optJSONObject("titleBar") : null;
        // A missing style or titleBar means mode 1, which gives a painted, separated bar.
        int titleBarMode = titleBar != null ? titleBar.optInt("mode", 1) : 1;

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
            // The section title color is resolved only when the bar is shown. An empty hex falls
            // back to the theme primary text color at full alpha.
            String titleColor = HelpCenterCardShell.resolveTitleColorHex(
                    remoteStyle, GarriMexTheme.ColorPalette.primaryText, GarriMexTheme.ColorPalette.background);
            int titleTextColor = Styles.getColorWithAlpha(
                    TextUtils.isEmpty(titleColor) ? GarriMexTheme.ColorPalette.primaryText : titleColor, 1.0);
            // 先重置为默认字体，再按配置决定是否加粗
            tvSectionTitle.setTypeface(Typeface.DEFAULT);
            Styles.reRenderTextView(tvSectionTitle, data.sectionTitle, titleTextColor, true, 14);
            // titleBold defaults to true if the key is absent, but with no titleBar object the
            // title is not bolded.
            if (titleBar != null && titleBar.optBoolean("titleBold", true)) {
                Styles.applyBoldTypeface(tvSectionTitle);
            }
            String titleIconUrl = titleBar != null
                    ? JsonHelper.optString(titleBar, "icon") : "";
            Styles.loadIconOrHide(ivTitleIcon, titleIconUrl);
        }

        // Only mode exactly 1 is separated. For example, mode 3 paints the bar but lays out
        // cardFill immediately.
        final boolean titleBarSeparated = titleBarMode == 1
                && titleRow.getVisibility() == VISIBLE;
        Runnable layoutCardFill = new Runnable() {
            @Override
            public void run() {
                HelpCenterCardShell.layoutCardFill(cardFill, titleRow, titleBarSeparated);
            }
        };
        // 分离模式需等待标题栏完成布局后再铺设 cardFill
        if (titleBarSeparated) {
            // Each separated bind posts a new runnable that keeps the flag captured by that bind.
            titleRow.post(layoutCardFill);
        } else {
            layoutCardFill.run();
        }

        // Body text color for the summary. secondaryColor below is this color at the style's
        // secondary-text alpha and is used for the time and the "Continue >" text.
        int titleColor = HelpCenterCardShell.resolveTextColorInt(remoteStyle,
                GarriMexTheme.ColorPalette.primaryText,
                GarriMexTheme.ColorPalette.background);
        // The accent color is used for the sender label text, and the same accent at the label
        // background alpha sits behind it.
        int redColor = Styles.getColor(GarriMexTheme.ColorPalette.accent);
        int redBgColor = Styles.getColorWithAlpha(redColor,
                InTicketStyleDefaults.resolveInTicketLabelBackgroundAlpha(remoteStyle));
        int secondaryColor = Styles.getColorWithAlpha(titleColor,
                InTicketStyleDefaults.resolveInTicketSecondaryTextAlpha(remoteStyle));

        // Only the two known sender codes get a label, with the localized string key chosen by
        // code; for example, senderType 1 reads garrimex_sender_agent.
        if (data.senderType == SENDER_AGENT || data.senderType == SENDER_PLAYER) {
            String labelText = ResResolver.getString(data.senderType == SENDER_AGENT
                    ? "garrimex_sender_agent"
                    : "garrimex_sender_player");
            Styles.reRenderTextView(tvLabel, labelText, redColor, true, 12);
            tvLabel.setIncludeFontPadding(false);
            tvLabel.setGravity(Gravity.CENTER);
            tvLabel.setBackground(Styles.getDrawable(redBgColor, 999));
        } else {
            tvLabel.setVisibility(GONE);
        }

        Styles.reRenderTextView(tvSummary, data.summary != null ? data.summary : "",
                titleColor, true, 14);

        if (data.hasUnread) {
            unreadDot.setVisibility(VISIBLE);
            // A fixed opaque dot color with a 999 corner value, independent of the theme and
            // style.
            unreadDot.setBackground(Styles.getDrawable(0xFFFF0000, 999));
        } else {
            unreadDot.setVisibility(GONE);
        }

        // A messageTime of zero or less hides the time line; positive values are formatted by
        // DateFormatUtil.
        if (data.messageTime > 0) {
            Styles.reRenderTextView(tvTime,
                    DateFormatUtil.dateFormat(data.messageTime, "yyyy-MM-dd HH:mm"),
                    secondaryColor, true, 12);
        } else {
            tvTime.setVisibility(GONE);
        }

        // 拼接 "Continue >" 文案，取不到本地化文案时显示为空
        String continueLabel = ResResolver.getString("garrimex_continue_conversation");
        String moreText = TextUtils.isEmpty(continueLabel)
                ? ""
                : ResourceUtils.concat(continueLabel, " >");
        Styles.reRenderTextView(tvContinue, moreText, secondaryColor, true, 12);

        // Taps on the whole module and on the continue text run the same listener.
        setOnClickListener(data.clickListener);
        tvContinue.setOnClickListener(data.clickListener);
        return true;
    }

    /**
     * Uses a gradient only when titleBar.gradient is enabled and yields at least two colors, the
     * fewest a GradientDrawable gradient takes. Otherwise, including with a null style, the bar
     * gets HelpCenterTitleBar's solid color with the theme background as default.
     */
    private void applyTitleBarBackground(JSONObject style) {
        JSONObject gradientObj = null;
        if (style != null) {
            JSONObject titleBar = style.optJSONObject("titleBar");
            gradientObj = titleBar != null ? titleBar.optJSONObject("gradient") : null;
        }
        if (HelpCenterCardShell.isGradientEnabled(gradientObj)) {
            int[] colors = HelpCenterCardShell.resolveGradientColorInts(
                    gradientObj,
                    style != null ? style.optJSONObject("titleBar") : null);
            if (colors != null && colors.length >= 2) {
                GradientDrawable gradientDrawable =
                        new GradientDrawable(
                                HelpCenterCardShell.resolveGradientOrientation(gradientObj),
                                colors);
                titleRow.setBackground(gradientDrawable);
                // Returning here keeps the solid fallback below from overwriting the gradient.
                return;
            }
        }
        titleRow.setBackgroundColor(
                HelpCenterTitleBar.resolveTitleBarBackgroundColorInt(
                        style, GarriMexTheme.ColorPalette.background));
    }
}
