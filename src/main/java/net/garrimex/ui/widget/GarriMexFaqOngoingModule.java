/*
 * Renders an "ongoing" summary row. The constructor inflates the layout and installs a
 * GarriMexOngoingCardDrawable as the root background; bind then recolors that drawable and fills
 * the icon, arrow, title, count, status tag and subtitle from an OngoingData. All colors come from
 * the theme palette, not from a remote style, and bind hides the module and returns false for null
 * or invisible data.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class GarriMexFaqOngoingModule extends RelativeLayout {

    /**
     * Read once per bind. visible false or a null holder hides the module, and empty statusText
     * hides the status tag.
     */
    public static class OngoingData {
        public boolean visible;
        public String icon;
        public String title;
        public String countText;
        public String statusText;
        public String subtitle;
        public View.OnClickListener clickListener;
    }

    private ImageView ivIcon;
    private ImageView ivArrow;
    private TextView tvTitle;
    private TextView tvCount;
    private TextView tvStatus;
    private TextView tvSubtitle;
    /**
     * Created with 0, 0 in the constructor and recolored by every bind through setColors.
     */
    private GarriMexOngoingCardDrawable ongoingCardDrawable;
    private RelativeLayout rootLayout;

    public GarriMexFaqOngoingModule(Context context) {
        this(context, null);
    }

    public GarriMexFaqOngoingModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexFaqOngoingModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, ResResolver.getLayoutId("garrimex_layout_faq_ongoing_module"), this);
        rootLayout = findViewById(ResResolver.getViewId("garrimex_rl_ongoing_root"));
        ivIcon = findViewById(ResResolver.getViewId("garrimex_iv_ongoing_icon"));
        ivArrow = findViewById(ResResolver.getViewId("garrimex_iv_ongoing_arrow"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_title"));
        tvCount = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_count"));
        tvStatus = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_status"));
        tvSubtitle = findViewById(ResResolver.getViewId("garrimex_tv_ongoing_subtitle"));
        ongoingCardDrawable = new GarriMexOngoingCardDrawable(context, 0, 0);
        rootLayout.setBackground(ongoingCardDrawable);
    }

    /**
     * Static, so it changes only the given view. A null target is ignored and empty text hides it.
     * Otherwise it draws single-line accent text on the accent color at 0.3 alpha, with a 999
     * corner value and a 20dp minimum height.
     */
    private static void applyOngoingStatusTag(TextView target, String statusText) {
        if (target == null) {
            return;
        }

        if (TextUtils.isEmpty(statusText)) {
            target.setVisibility(GONE);
            return;
        }

        // VISIBLE is restored first, so a tag hidden by an earlier bind shows again.
        target.setVisibility(VISIBLE);
        int textColor = Styles.getColor(GarriMexTheme.ColorPalette.accent);
        int bgColor = Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.accent, 0.3f);
        Styles.reRenderTextView(target, statusText, textColor, true, 12);
        target.setIncludeFontPadding(false);
        target.setSingleLine(true);
        target.setMinHeight(Styles.dpToPx(target.getContext(), 20f));
        target.setGravity(Gravity.CENTER);
        target.setBackground(Styles.getDrawable(bgColor, 999));
    }

    public boolean bind(OngoingData data) {
        if (data == null || !data.visible) {
            setVisibility(GONE);
            return false;
        }

        setVisibility(VISIBLE);

        // The card background is the theme background at the theme's own alpha. The icon tint is
        // the theme icon color at full alpha and colors the drawable, the icon and the arrow
        // alike.
        int backgroundColor = Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.background, GarriMexTheme.ColorPalette.backgroundAlpha);
        int iconTintColor = Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.icon, 1.0);
        if (ongoingCardDrawable != null) {
            ongoingCardDrawable.setColors(backgroundColor, iconTintColor);
        }
        Styles.reRenderImageView(ivIcon, data.icon, iconTintColor);
        // The arrow always uses the same named vector resource and changes only its tint.
        Styles.reRenderImageView(ivArrow, "garrimex_svg_ic_arrow_right", iconTintColor);

        // Title and subtitle both use the theme primary text color at size 14; only the title is
        // bolded.
        Styles.reRenderTextView(tvTitle, data.title, Styles.getColor(GarriMexTheme.ColorPalette.primaryText), true, 14);
        Styles.applyBoldTypeface(tvTitle);
        // The count is drawn in the accent color at size 12 through renderOptionalText.
        renderOptionalText(tvCount, data.countText, 12, Styles.getColor(GarriMexTheme.ColorPalette.accent));
        applyOngoingStatusTag(tvStatus, data.statusText);
        Styles.reRenderTextView(tvSubtitle, data.subtitle, Styles.getColor(GarriMexTheme.ColorPalette.primaryText), true, 14);

        // Null clears a listener set by an earlier bind.
        setOnClickListener(data.clickListener);
        return true;
    }

    /**
     * Same as the other text renders, except the boolean argument is true only for non-empty text;
     * for example, a null countText passes false.
     */
    private void renderOptionalText(TextView target, String item, int size, int colorInt) {
        Styles.reRenderTextView(target, item, colorInt, !TextUtils.isEmpty(item), size);
    }
}
