/*
 * Reads two alpha values from a style object, each falling back to its constant.
 */
package net.garrimex.data.localize.config;

import org.json.JSONObject;

/** Alphas of the task centre module, from its remote style or the defaults. */
public final class InTaskCenterStyleDefaults {
    public static final double LABEL_BACKGROUND_ALPHA = 0.15;
    public static final double SECONDARY_TEXT_ALPHA = 0.55;

    private InTaskCenterStyleDefaults() {
    }

    public static double resolveInTaskCenterLabelBackgroundAlpha(JSONObject style) {
        // A null style, a missing key or a non-numeric value gives the default.
        // {"labelBackgroundAlpha":0.3} gives 0.3, and the value is not clamped to 0..1.
        return style == null ? LABEL_BACKGROUND_ALPHA : style.optDouble("labelBackgroundAlpha", LABEL_BACKGROUND_ALPHA);
    }

    public static double resolveInTaskCenterSecondaryTextAlpha(JSONObject style) {
        return style == null ? SECONDARY_TEXT_ALPHA : style.optDouble("secondaryTextAlpha", SECONDARY_TEXT_ALPHA);
    }
}
