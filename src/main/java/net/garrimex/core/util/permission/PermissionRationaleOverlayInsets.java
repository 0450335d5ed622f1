/*
 * Turns window insets into padding for the rationale overlay. loadOverlaySafeInsets picks a
 * source: the current window metrics on API 30+, then the decor view's root insets, then zero. In
 * landscape it widens left and right to the display cutout's safe insets. applyOverlayInsets then
 * pads only the sides and sizes the bar in landscape, and in portrait also pads the top by the
 * status-bar height plus a gap.
 */
package net.garrimex.core.util.permission;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import net.garrimex.utils.Styles;

/** Inset bookkeeping helpers for the permission overlay (status bar padding, system bars). */
final class PermissionRationaleOverlayInsets {

    /**
     * Type mask passed to every getInsets call here; changing it changes which insets feed the
     * padding.
     */
    private static final int OVERLAY_INSET_TYPES;

    static {
        OVERLAY_INSET_TYPES = 655;
    }

    private PermissionRationaleOverlayInsets() {
    }

    public static int statusBarHeightFallback(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the framework dimen is not found.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * On API 30+, a null activity display falls back to the default display's rotation.
     */
    public static int displayRotation(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display d = activity.getDisplay();
            if (d != null) {
                return d.getRotation();
            }
        }
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static void applyOverlayInsets(Activity activity, View overlay, int gapBelowStatusPx) {
        Insets bars = loadOverlaySafeInsets(activity);
        if (isLandscape(activity)) {
            // Landscape drops top and bottom padding and relies on the bar layout for placement.
            overlay.setPadding(bars.left, 0, bars.right, 0);
            PermissionRationaleOverlayUi.applyLandscapeBarLayout(activity, overlay, bars.left, bars.right);
            // Re-layout so the bar is measured against the new width.
            overlay.requestLayout();
            return;
        }
        // Example: bars.top 0 with a fallback of 63 px and a gap of 21 px gives 84 px of top
        // padding.
        int statusTop = bars.top == 0 ? statusBarHeightFallback(activity) : bars.top;
        overlay.setPadding(bars.left, statusTop + gapBelowStatusPx, bars.right, 0);
    }

    public static int overlayGapBelowStatusPx(Activity activity) {
        // Example: density 2.625 gives round(21.0) = 21 px; density 3 gives 24 px.
        return Math.round(8 * activity.getResources().getDisplayMetrics().density);
    }

    public static boolean isLandscape(Activity activity) {
        return Styles.isLandscape();
    }

    /**
     * Reads the overlay's safe insets, preferring the current window metrics on API 30+ and falling
     * back to the decor view's root insets; in landscape, cutout insets are merged in horizontally.
     */
    public static Insets loadOverlaySafeInsets(Activity activity) {
        Window w = activity.getWindow();
        View decor = w != null ? activity.getWindow().getDecorView() : null;

        Insets fromDecor = Insets.of(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= 30 && decor != null) {
            // Any exception from window metrics or the merge falls through to the decor-based
            // path.
            try {
                WindowInsets insets = activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets();
                if (insets != null) {
                    WindowInsetsCompat w2 = WindowInsetsCompat.toWindowInsetsCompat(insets, decor);
                    fromDecor = w2.getInsets(OVERLAY_INSET_TYPES);
                    return mergeLandscapeCutoutHorizontalInsets(activity, fromDecor, insets);
                }
            } catch (Exception ignored) {
            }
        }

        if (decor != null) {
            @SuppressWarnings("deprecation")
            WindowInsetsCompat w1 = ViewCompat.getRootWindowInsets(decor);
            // Falls back to fromDecor, which is zero unless the API 30 branch set it before
            // throwing.
            Insets fromView = w1 != null
                    ? w1.getInsets(OVERLAY_INSET_TYPES)
                    : fromDecor;

            return mergeLandscapeCutoutHorizontalInsets(activity, fromView, decor.getRootWindowInsets());
        }

        // Without a window the result is zero insets, because the merge returns the base unchanged
        // when no WindowInsets are given.
        return mergeLandscapeCutoutHorizontalInsets(activity, fromDecor, null);
    }

    @SuppressWarnings("deprecation")
    private static Insets mergeLandscapeCutoutHorizontalInsets(
            Activity activity,
            Insets base,
            WindowInsets insetsFromWms
    ) {
        if (!isLandscape(activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return base;
        }
        if (insetsFromWms == null) {
            return base;
        }
        DisplayCutout cutout = insetsFromWms.getDisplayCutout();
        if (cutout == null) {
            return base;
        }
        // Takes the larger side value, e.g. base left 0 with a cutout safe left of 120 gives left
        // 120, while a wider system bar is kept as is.
        int sl = Math.max(base.left, cutout.getSafeInsetLeft());
        int sr = Math.max(base.right, cutout.getSafeInsetRight());
        return Insets.of(sl, base.top, sr, base.bottom);
    }
}
