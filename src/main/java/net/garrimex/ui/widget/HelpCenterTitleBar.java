/*
 * Reads a help-center card's JSON config and uses it to show, hide and style a title row made of
 * an icon, a title and a divider. The static helpers read the "titleBar" object and fall back to
 * defaults when keys are missing or invalid. bind() uses them to decide visibility, set the title
 * text, colour and weight, load or hide the icon, align the row and paint the background. The
 * constructors run init() first, so the child view fields exist before bind() uses them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * Title row configured by {@code titleBar.mode} → {@link #MODE_NONE}, {@link #MODE_SEPARATED}, {@link #MODE_INTEGRATED};
 * optional icon, title, and a bottom {@link #divider} that is always hidden.
 */
public class HelpCenterTitleBar extends LinearLayout {

    public static final int MODE_NONE = 0;
    public static final int MODE_SEPARATED = 1;
    public static final int MODE_INTEGRATED = 2;

    private TextView tvTitle;
    private ImageView ivIcon;
    private LinearLayout contentRow;
    private View divider;

    public HelpCenterTitleBar(Context context) {
        this(context, null);
    }

    public HelpCenterTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpCenterTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Falls back to defaultMode when config, "titleBar" or its "mode" key is missing, or when the
     * value lies outside 0..2; for example, mode 5 yields defaultMode rather than an unknown mode.
     */
    public static int resolveMode(JSONObject config, int defaultMode) {
        JSONObject titleBar = config != null ? config.optJSONObject("titleBar") : null;
        if (titleBar == null || !titleBar.has("mode")) {
            return defaultMode;
        }
        int mode = titleBar.optInt("mode", defaultMode);
        if (mode != MODE_NONE && mode != MODE_SEPARATED && mode != MODE_INTEGRATED) {
            return defaultMode;
        }
        return mode;
    }

    /** From {@code titleBar.icon}; empty means hide icon slot. */
    public static String resolveIconUrl(JSONObject config) {
        JSONObject titleBar = config != null ? config.optJSONObject("titleBar") : null;
        if (titleBar == null) {
            return "";
        }
        // Trimming means an icon value of only spaces becomes empty, so the icon slot is hidden.
        return JsonHelper.optString(titleBar, "icon").trim();
    }

    /** Whether the gradient in {@code titleBar.gradient} is enabled. */
    public static boolean isTitleBarGradientEnabled(JSONObject config) {
        JSONObject titleBar = config != null ? config.optJSONObject("titleBar") : null;
        return HelpCenterCardShell.isGradientEnabled(titleBar != null ? titleBar.optJSONObject("gradient") : null);
    }

    /**
     * Reads "titleBold" from whatever object it is given, and bind() passes the titleBar object,
     * not the whole config; a null object or a missing key gives true.
     */
    public static boolean isTitleBold(JSONObject config) {
        if (config == null) {
            return true;
        }
        return config.optBoolean("titleBold", true);
    }

    public static boolean shouldHideEntireBar(String title) {
        return title == null || title.trim().isEmpty();
    }

    public static boolean shouldShowDivider(int mode, boolean gradientTitleBar) {
        return false;
    }

    public static boolean isContentCentered(int mode) {
        return mode == MODE_INTEGRATED;
    }

    /**
     * Fill colour of {@code titleBar} when it is a colour hex; otherwise the background hex, or empty when neither is set.
     */
    public static String resolveTitleBarBackgroundHex(JSONObject config) {
        JSONObject titleBar = config != null ? config.optJSONObject("titleBar") : null;
        String hex = HelpCenterCardShell.resolveFillColorHex(titleBar);
        // A titleBar fill counts only if it is a strict 6- or 8-digit hex; otherwise the general
        // background hex is used.
        if (looksLikeColorHex(hex)) {
            return hex;
        }
        String bg = HelpCenterCardShell.resolveBackgroundHex(config);
        if (bg != null) {
            return bg;
        }
        return "";
    }

    public static int resolveTitleBarBackgroundColorInt(JSONObject config, String fallbackHex) {
        double defaultAlpha = GarriMexTheme.ColorPalette.defaultOpacity;
        JSONObject titleBar = config != null ? config.optJSONObject("titleBar") : null;
        // Takes the titleBar fill only when its hex is well formed; otherwise it resolves from the
        // "card" object, using the palette's default opacity in both cases.
        if (looksLikeColorHex(HelpCenterCardShell.resolveFillColorHex(titleBar))) {
            return HelpCenterCardShell.resolveFillColorInt(titleBar, fallbackHex, defaultAlpha);
        }
        return HelpCenterCardShell.resolveFillColorInt(
                config != null ? config.optJSONObject("card") : null,
                fallbackHex,
                defaultAlpha);
    }

    public static boolean looksLikeColorHex(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        // Accepts only #RRGGBB or #AARRGGBB after trimming, so "#FFF" or "red" returns false and
        // callers move on to their fallbacks.
        return value.trim().matches("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");
    }

    private void init(Context context) {
        // Inflating with this view as the root attaches the layout's children here, which the
        // findViewById lookups below depend on.
        View.inflate(context, ResResolver.getLayoutId("garrimex_layout_help_center_title_bar"), this);
        setOrientation(VERTICAL);
        setClickable(false);
        setFocusable(false);
        contentRow = findViewById(ResResolver.getViewId("garrimex_title_bar_content_row"));
        ivIcon = findViewById(ResResolver.getViewId("garrimex_iv_title_bar_icon"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_title_bar_title"));
        divider = findViewById(ResResolver.getViewId("garrimex_title_bar_divider"));
    }

    public void bind(JSONObject config, String title, int defaultMode) {
        // A null or blank title hides the whole bar before the mode is even read.
        if (shouldHideEntireBar(title)) {
            setVisibility(GONE);
            return;
        }
        int mode = resolveMode(config, defaultMode);
        if (mode == MODE_NONE) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        JSONObject titleBar = config != null ? config.optJSONObject("titleBar") : null;
        boolean titleBold = isTitleBold(titleBar);
        String titleColorHex = HelpCenterCardShell.resolveTitleColorHex(
                config,
                GarriMexTheme.ColorPalette.defaultTitleColorHex,
                GarriMexTheme.ColorPalette.fallbackColorHex);
        // Resolves to the resolved hex, then the default title hex, then white, so a malformed
        // config colour never throws here.
        int titleColor = safeGetColor(titleColorHex, GarriMexTheme.ColorPalette.defaultTitleColorHex);

        // Resets the typeface before re-rendering, so a bold face from an earlier bind does not
        // remain when titleBold is now false.
        tvTitle.setTypeface(Typeface.DEFAULT);
        Styles.reRenderTextView(tvTitle, title, titleColor, true, 14);
        if (titleBold) {
            Styles.applyBoldTypeface(tvTitle);
        }

        String icon = resolveIconUrl(config);
        Styles.loadIconOrHide(ivIcon, icon);

        // Integrated mode centres the content horizontally; separated mode aligns it to the start
        // edge and centres it vertically.
        int gravity = isContentCentered(mode) ? Gravity.CENTER_HORIZONTAL : (Gravity.START | Gravity.CENTER_VERTICAL);
        contentRow.setGravity(gravity);

        // MODE_NONE has already returned above, so only these two modes reach this point.
        if (mode == MODE_INTEGRATED) {
            setBackgroundColor(android.graphics.Color.TRANSPARENT);
        } else if (mode == MODE_SEPARATED) {
            applySeparatedBackground(config, titleBar);
        }

        // The divider lookup may return null, and the divider is hidden on every bind.
        if (divider != null) {
            divider.setVisibility(GONE);
        }
    }

    /**
     * Gradient from {@code titleBar.gradient} when enabled and it has at least two colours; otherwise the
     * solid colour from {@link #resolveTitleBarBackgroundColorInt(JSONObject, String)}.
     */
    private void applySeparatedBackground(JSONObject config, JSONObject titleBar) {
        JSONObject gradient = titleBar != null ? titleBar.optJSONObject("gradient") : null;
        if (HelpCenterCardShell.isGradientEnabled(gradient)) {
            int[] colors = HelpCenterCardShell.resolveGradientColorInts(gradient, titleBar);
            // A gradient that is enabled but has fewer than two colours falls through to the solid
            // colour below.
            if (colors != null && colors.length >= 2) {
                GradientDrawable gd = new GradientDrawable(
                        HelpCenterCardShell.resolveGradientOrientation(gradient),
                        colors);
                setBackground(gd);
                return;
            }
        }
        setBackgroundColor(resolveTitleBarBackgroundColorInt(config, GarriMexTheme.ColorPalette.fallbackColorHex));
    }

    /**
     * Tries the hex, then the fallback, then white; for example, "#12" with fallback "#000000"
     * returns black.
     */
    private static int safeGetColor(String hex, String fallbackHex) {
        Integer c = tryParseColor(hex);
        if (c != null) {
            return c;
        }
        c = tryParseColor(fallbackHex);
        if (c != null) {
            return c;
        }
        return android.graphics.Color.WHITE;
    }

    private static Integer tryParseColor(String value) {
        // The strict format check means parseColor only sees 6- or 8-digit hex, and any remaining
        // parse failure is turned into null by the catch.
        if (TextUtils.isEmpty(value) || !looksLikeColorHex(value)) {
            return null;
        }
        try {
            return android.graphics.Color.parseColor(value.trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
