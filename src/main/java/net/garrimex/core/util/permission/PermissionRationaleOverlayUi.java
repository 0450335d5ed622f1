/*
 * Builds the overlay's visible content. It chooses the landscape or portrait layout by resource
 * name and fills the title and description from locale-aware string resources. It also sets
 * elevation and an insets listener that re-runs the padding logic. applyContentAndChrome runs once
 * per inflated tree. applyLandscapeBarLayout is reached through applyOverlayInsets each time
 * landscape padding is applied.
 */
package net.garrimex.core.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import net.garrimex.common.AppInfo;
import net.garrimex.config.GarriMexContext;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/** Permission overlay: layout selection, labels, chrome, landscape bar sizing. */
final class PermissionRationaleOverlayUi {

    /**
     * The bar's line may use at most this share of the usable width, with a floor of 120 dp.
     */
    private static final float LAND_BAR_MAX_USABLE_FRACTION = 0.60f;

    /**
     * Alpha of the description that follows the title on the single landscape line.
     */
    private static final int LAND_LINE_DESC_ALPHA = 179;

    private PermissionRationaleOverlayUi() {
    }

    /**
     * A null activity or an unresolvable name yields 0, which makes the controller skip inflation;
     * the app package is searched before ResResolver.
     */
    public static int resolveOverlayLayoutId(Activity activity) {
        if (activity == null) {
            return 0;
        }
        String layoutName = Styles.isLandscape()
                ? "garrimex_overlay_permission_rationale_land"
                : "garrimex_overlay_permission_rationale";
        int id = activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());
        if (id != 0) {
            return id;
        }
        return ResResolver.getLayoutId(layoutName);
    }

    /**
     * Looks the name up in a context localized to AppInfo.language, then in the shared context,
     * and finally asks ResResolver.
     */
    private static String resolveOverlayString(Activity activity, String resourceName) {
        Context context = null;
        if (activity != null) {
            context = GarriMexContext.createContextWithLocale(activity, AppInfo.language);
        }
        if (context == null) {
            context = GarriMexContext.getInstance().getContext();
        }
        if (context != null) {
            int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
            if (id != 0) {
                return context.getResources().getString(id);
            }
        }
        return ResResolver.getString(resourceName);
    }

    public static void applyContentAndChrome(Activity activity, View overlay) {
        boolean isLanscope = PermissionRationaleOverlayInsets.isLandscape(activity);
        TextView title = (TextView) overlay.findViewById(
                ResResolver.getViewId("garrimex_tv_permission_overlay_title"));
        TextView desc = (TextView) overlay.findViewById(
                ResResolver.getViewId("garrimex_tv_permission_overlay_desc"));
        TextView landLineTx = (TextView) overlay.findViewById(
                ResResolver.getViewId("garrimex_tv_permission_overlay_land_line"));

        String titleStr = resolveOverlayString(activity, "garrimex_permission_usage_title");
        String descStr = resolveOverlayString(activity, "garrimex_permission_usage_desc");

        // Uses one spannable line only when the landscape layout provides the line view; otherwise
        // the separate title and description views are filled.
        if (isLanscope && landLineTx != null) {
            SpannableStringBuilder line = new SpannableStringBuilder();
            int titleEnd = titleStr.length();
            line.append(titleStr);
            // Example: a three-character title is bold and white over 0 to 3, two spaces follow,
            // and the description span starts at 5.
            line.setSpan(new StyleSpan(Typeface.BOLD), 0, titleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            line.setSpan(
                    new ForegroundColorSpan(Color.WHITE),
                    0,
                    titleEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            line.append("  ");
            int descStart = line.length();
            line.append(descStr);
            // Description is color-only (lower alpha), without bold.
            line.setSpan(
                    new ForegroundColorSpan(Color.argb(LAND_LINE_DESC_ALPHA, 255, 255, 255)),
                    descStart,
                    line.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            landLineTx.setText(line);
        } else {
            if (title != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(titleStr);
            }
            if (desc != null) {
                desc.setText(descStr);
            }
        }

        // Applied after the text is set so the new content gets the custom typeface.
        Styles.applyCustomTypefaceOnViewTree(overlay);

        // 24 dp converted to pixels, e.g. 48 px at density 2.
        float elevationPx = 24 * activity.getResources().getDisplayMetrics().density;
        overlay.setElevation(elevationPx);

        // The gap is computed once here; the listener returns the insets it received, so they
        // still pass on to other views.
        final int gapPx = PermissionRationaleOverlayInsets.overlayGapBelowStatusPx(activity);
        // Re-apply padding whenever the overlay receives new window insets.
        ViewCompat.setOnApplyWindowInsetsListener(overlay, (v, insets) -> {
            PermissionRationaleOverlayInsets.applyOverlayInsets(activity, v, gapPx);
            return insets;
        });
    }

    /**
     * Landscape bar: wraps its content, caps the line width to a share of the usable width, and is
     * anchored at the top center.
     */
    public static void applyLandscapeBarLayout(Activity activity, View overlay, int insetLeft, int insetRight) {
        View bar = overlay.findViewById(ResResolver.getViewId("garrimex_permission_overlay_bar"));
        TextView line = (TextView) overlay.findViewById(
                ResResolver.getViewId("garrimex_tv_permission_overlay_land_line"));

        // Without a bar view nothing is sized, including the line's max width.
        if (bar == null) {
            return;
        }

        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float density = dm.density;
        int overlayWidth = overlay.getWidth();
        int padL = overlay.getPaddingLeft();
        int padR = overlay.getPaddingRight();
        // Example: width 2400 with paddings 120 and 0 gives 2280; 60 percent is 1368, above the
        // 315 px floor at density 2.625, and within 2280.
        int insetContentWidth = overlayWidth - padL - padR;
        // Before the first layout the width is 0, so the larger display dimension minus the insets
        // is used and the content-width cap is skipped.
        int fullWidth = insetContentWidth > 0
                ? insetContentWidth
                : Math.max(0, Math.max(dm.widthPixels, dm.heightPixels) - insetLeft - insetRight);
        int maxBarWidth = Math.round(fullWidth * LAND_BAR_MAX_USABLE_FRACTION);
        maxBarWidth = Math.max(maxBarWidth, Math.round(120 * density));
        if (insetContentWidth > 0) {
            maxBarWidth = Math.min(maxBarWidth, insetContentWidth);
        }

        if (line != null) {
            line.setMaxWidth(maxBarWidth);
        }

        // Missing params are created; existing ones are reused but always forced to wrap content
        // at top center.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
        }
        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        bar.setLayoutParams(lp);
    }
}
