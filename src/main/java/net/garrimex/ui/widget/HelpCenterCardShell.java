package net.garrimex.ui.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import net.garrimex.utils.Styles;

/** Reads the card and title bar style of the help centre modules (colours, gradient) and lays out the card fill. */
final class HelpCenterCardShell {
    private HelpCenterCardShell() {
    }

    /** titleBar.titleColor, then titleColor, then primaryHex, then fallbackHex. */
    static String resolveTitleColorHex(JSONObject style, String primaryHex, String fallbackHex) {
        JSONObject titleBar = style != null ? style.optJSONObject("titleBar") : null;
        String hex = titleBar != null ? titleBar.optString("titleColor", "") : "";
        if (TextUtils.isEmpty(hex) && style != null) {
            hex = style.optString("titleColor", "");
        }
        if (TextUtils.isEmpty(hex)) {
            hex = !TextUtils.isEmpty(primaryHex) ? primaryHex : fallbackHex;
        }
        return hex;
    }

    /** textColor of the style, else primaryHex, else fallbackHex, as a colour. */
    static int resolveTextColorInt(JSONObject style, String primaryHex, String fallbackHex) {
        String hex = style != null ? style.optString("textColor", "") : "";
        if (!HelpCenterTitleBar.looksLikeColorHex(hex)) {
            hex = HelpCenterTitleBar.looksLikeColorHex(primaryHex) ? primaryHex : fallbackHex;
        }
        return Styles.getColor(hex);
    }

    /** A separated title bar keeps the fill below it; otherwise the fill starts at the card top. */
    static void layoutCardFill(View cardFill, View titleRow, boolean titleBarSeparated) {
        if (cardFill == null || !(cardFill.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardFill.getLayoutParams();
        int top = titleBarSeparated && titleRow != null ? titleRow.getHeight() : 0;
        if (lp.topMargin != top) {
            lp.topMargin = top;
            cardFill.setLayoutParams(lp);
        }
    }

    static boolean isGradientEnabled(JSONObject gradient) {
        return gradient != null && gradient.optBoolean("enabled", false);
    }

    /** gradient.colors (hex strings), with titleBar.opacity applied when given. */
    static int[] resolveGradientColorInts(JSONObject gradient, JSONObject titleBar) {
        JSONArray colors = gradient != null ? gradient.optJSONArray("colors") : null;
        if (colors == null) {
            return null;
        }
        double opacity = titleBar != null ? titleBar.optDouble("opacity", 1.0) : 1.0;
        int[] result = new int[colors.length()];
        int n = 0;
        for (int i = 0; i < colors.length(); i++) {
            String hex = colors.optString(i, "");
            if (HelpCenterTitleBar.looksLikeColorHex(hex)) {
                int color = Styles.getColor(hex);
                result[n++] = Styles.getColorWithAlpha(color, Color.alpha(color) / 255.0 * opacity);
            }
        }
        return java.util.Arrays.copyOf(result, n);
    }

    /** "vertical" runs top to bottom; anything else left to right. */
    static GradientDrawable.Orientation resolveGradientOrientation(JSONObject gradient) {
        return gradient != null && "vertical".equals(gradient.optString("direction"))
                ? GradientDrawable.Orientation.TOP_BOTTOM
                : GradientDrawable.Orientation.LEFT_RIGHT;
    }

    static String resolveFillColorHex(JSONObject object) {
        return object != null ? object.optString("fillColor", "") : "";
    }

    /** The style's background, null when it has none. */
    static String resolveBackgroundHex(JSONObject style) {
        return style != null && style.has("background") ? style.optString("background") : null;
    }

    /** fillColor of object (or fallbackHex) with the object's opacity, or defaultAlpha. */
    static int resolveFillColorInt(JSONObject object, String fallbackHex, double defaultAlpha) {
        String hex = resolveFillColorHex(object);
        if (!HelpCenterTitleBar.looksLikeColorHex(hex)) {
            hex = fallbackHex;
        }
        double alpha = object != null ? object.optDouble("opacity", defaultAlpha) : defaultAlpha;
        return Styles.getColorWithAlpha(hex, alpha);
    }
}
