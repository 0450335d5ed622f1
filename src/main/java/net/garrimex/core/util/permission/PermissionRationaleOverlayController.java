/*
 * Shows a permission-rationale overlay on top of the decor view and, on its first pre-draw,
 * re-applies insets and posts the permission-request runnable. After mount(), three sources feed
 * the same orientation and rotation checks: configuration callbacks, decor layout changes and
 * display listener events. A landscape/portrait flip posts a full rebuild through
 * replaceOverlayTree. A rotation that stays in landscape only resamples insets over several posts.
 * Two generation counters let posted callbacks see that the tree was rebuilt or disposed and then
 * return without acting.
 */
package net.garrimex.core.util.permission;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.utils.LargeScreenOrientationCompat;

final class PermissionRationaleOverlayController implements ComponentCallbacks {
    /**
     * Bound to the main looper so display listener callbacks run on the UI thread, where the views
     * and fields are touched.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Delay for the second generic inset resample and for the middle landscape sample.
     */
    private static final long INSET_RESYNC_DELAY_MS = 48L;
    /**
     * Delay for the last landscape sample and for recording the settled rotation.
     */
    private static final long INSET_RESYNC_DELAY_LONG_MS = 96L;
    private final Activity activity;
    private final Runnable requestPermissionsAction;
    private final PermissionRationaleOverlay.OverlayRootSink rootSink;
    private final ViewGroup decor;
    /**
     * Current inflated root; null until the first successful inflate. After a rebuild that finds
     * no layout, it still holds the removed view, so isOverlayAttached reports false.
     */
    private View overlay;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Set only when the pre-draw listener fires, so later rebuilds add no new listener and this
     * controller posts the request action at most once.
     */
    private boolean permissionRequestScheduled;
    /**
     * Orientation the current tree was inflated for; decorLayoutRotationSync compares against it
     * to decide on a rebuild.
     */
    private boolean lastOverlayLandscape;
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * -1 means no rotation has been recorded yet, which disables the landscape-flip check in
     * onConfigurationChanged.
     */
    private int lastDisplayRotation = -1;
    /** Bumped when the overlay is rebuilt/removed so stale layout posts become no-ops. */
    private int insetResyncGeneration;
    /** Bumped on landscape short-edge (rotation) to cancel duplicate sync pipelines. */
    private int landscapeRotSyncGeneration;
    private DisplayManager displayManager;
    /** Single instance so the listener added in {@link #mount()} can be removed in {@link #dispose()}. */
    private final View.OnLayoutChangeListener decorLayoutListener = this::decorLayoutRotationSync;
    /** Single instance so queued rebuilds can be removed in {@link #dispose()}. */
    private final Runnable rebuildOverlayAction = this::replaceOverlayTree;
    /**
     * Only onDisplayChanged acts, and only for the activity's own display while the overlay is
     * attached.
     */
    private final DisplayManager.DisplayListener displayRotationListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            if (!isOverlayAttached()) {
                return;
            }
            Display d = activityDisplay();
            if (d != null && d.getDisplayId() == displayId) {
                onDisplayRotationMaybeChanged();
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    };

    /**
     * Only stores collaborators; nothing is registered or inflated until mount().
     */
    public PermissionRationaleOverlayController(
            Activity activity,
            ViewGroup decor,
            Runnable requestPermissionsAction,
            PermissionRationaleOverlay.OverlayRootSink rootSink
    ) {
        this.activity = activity;
        this.decor = decor;
        this.requestPermissionsAction = requestPermissionsAction;
        this.rootSink = rootSink;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Undefined orientations are ignored so they never overwrite lastOrientation or the theme
        // landscape flag.
        if (!isOverlayAttached() || newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            return;
        }

        int sdkOr = newConfig.orientation;
        // Runs before the change checks, so the theme flag follows the configuration even when no
        // rebuild or resync follows.
        syncSdkOrientationState(sdkOr);

        int disp = PermissionRationaleOverlayInsets.displayRotation(activity);
        boolean orientationChanged = sdkOr != lastOrientation;
        // Same SDK landscape orientation but OS display rotation flipped (e.g. ROTATION_90 ↔ ROTATION_270).
        boolean rotationChangedWithoutOrientationCallback = sdkOr == Configuration.ORIENTATION_LANDSCAPE
                && lastOrientation == Configuration.ORIENTATION_LANDSCAPE
                && lastDisplayRotation != -1
                && disp != lastDisplayRotation;

        if (!orientationChanged && !rotationChangedWithoutOrientationCallback) {
            return;
        }

        if (rotationChangedWithoutOrientationCallback) {
            syncLandscapeInsetsAfterRotationChange();
            return;
        }

        lastOrientation = sdkOr;
        lastDisplayRotation = disp;
        // Posted rather than run inline, and reuses the one Runnable instance so dispose() can
        // cancel it with removeCallbacks.
        decor.post(rebuildOverlayAction);
    }

    @Override
    public void onLowMemory() {
    }

    public View getOverlayView() {
        return overlay;
    }

    /**
     * Registers every listener first, then builds the first tree, which also arms the one-time
     * permission request.
     */
    public void mount() {
        activity.registerComponentCallbacks(this);
        decor.addOnLayoutChangeListener(decorLayoutListener);
        // Display-level rotation can change while the configuration stays landscape.
        displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            displayManager.registerDisplayListener(displayRotationListener, MAIN_HANDLER);
        }
        replaceOverlayTree();
    }

    public void dispose() {
        // Invalidate async inset side effects before tearing down listeners.
        insetResyncGeneration++;
        landscapeRotSyncGeneration++;
        if (displayManager != null) {
            displayManager.unregisterDisplayListener(displayRotationListener);
            displayManager = null;
        }
        decor.removeOnLayoutChangeListener(decorLayoutListener);
        decor.removeCallbacks(rebuildOverlayAction);
        activity.unregisterComponentCallbacks(this);
        clearPreDrawListener();
    }

    /**
     * On API 30+ the activity's display can be null, and then the display listener ignores every
     * event.
     */
    private Display activityDisplay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.getDisplay();
        }
        return activity.getWindowManager().getDefaultDisplay();
    }

    /**
     * Removes only from a live observer, but always drops the reference so a later rebuild starts
     * clean.
     */
    private void clearPreDrawListener() {
        if (overlay != null && preDrawListener != null) {
            ViewTreeObserver vto = overlay.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener(preDrawListener);
            }
        }
        preDrawListener = null;
    }

    /**
     * Follows {@link #decor} bounds to catch orientation and rotation changes that arrive only
     * through layout.
     */
    private void decorLayoutRotationSync(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        // Example: decor bounds 0,0,2400,1080 give landscape; if the tree was built for portrait
        // and the actual orientation is followed, a rebuild is posted; otherwise the event falls
        // through to the rotation check.
        if (v != decor || !isOverlayAttached()) {
            return;
        }

        int decorOrientation = resolveOrientationFromBounds(left, top, right, bottom);

        if (decorOrientation != Configuration.ORIENTATION_UNDEFINED
                && shouldFollowActualOrientation()) {
            boolean decorLandscape = decorOrientation == Configuration.ORIENTATION_LANDSCAPE;
            syncSdkOrientationState(decorOrientation);
            if (decorLandscape != lastOverlayLandscape) {
                lastOrientation = decorOrientation;
                lastDisplayRotation = PermissionRationaleOverlayInsets.displayRotation(activity);
                decor.post(rebuildOverlayAction);
                return;
            }
        }
        onDisplayRotationMaybeChanged();
    }

    /**
     * Empty or square bounds such as 1080 by 1080 give ORIENTATION_UNDEFINED, which skips the
     * rebuild check.
     */
    private int resolveOrientationFromBounds(int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        if (w <= 0 || h <= 0 || w == h) {
            return Configuration.ORIENTATION_UNDEFINED;
        }
        return w > h ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean isOverlayAttached() {
        return overlay != null && overlay.getParent() != null;
    }

    /**
     * True when the SDK mode field equals 3 or the compat helper reports that orientation
     * restrictions are ignored; only then are the theme flag and bounds-based rebuilds driven by
     * the actual orientation.
     */
    private boolean shouldFollowActualOrientation() {
        return GarriMexTheme.Sdk.mode == 3
                || LargeScreenOrientationCompat.ignoresOrientationRestrictions(activity);
    }

    private void replaceOverlayTree() {
        // Any async inset callbacks scheduled for the previous tree must become no-ops.
        landscapeRotSyncGeneration++;
        clearPreDrawListener();
        if (overlay != null) {
            // Clears the controller tag on the old view before it is removed from its parent.
            overlay.setTag(PermissionRationaleOverlay.overlayControllerTagKey(), null);
            if (overlay.getParent() != null) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
        }

        // Read from the same landscape source the layout name is chosen from, so it matches the
        // inflated tree.
        lastOverlayLandscape = PermissionRationaleOverlayInsets.isLandscape(activity);

        int resId = PermissionRationaleOverlayUi.resolveOverlayLayoutId(activity);
        // With no layout the old view stays removed and no new one is added; every later callback
        // then stops at its attachment check.
        if (resId == 0) {
            return;
        }
        // Inflated against decor for layout-param resolution but not attached, since it is added
        // below with MATCH_PARENT on both axes.
        overlay = activity.getLayoutInflater().inflate(resId, decor, false);
        overlay.setTag(PermissionRationaleOverlay.overlayControllerTagKey(), this);
        PermissionRationaleOverlayUi.applyContentAndChrome(activity, overlay);

        decor.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        decor.bringChildToFront(overlay);

        int gapPx = PermissionRationaleOverlayInsets.overlayGapBelowStatusPx(activity);
        PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, gapPx);
        // Landscape asks the decor for fresh insets and applies them on the next frame; portrait
        // requests insets on the overlay, which reaches the listener set in applyContentAndChrome.
        if (PermissionRationaleOverlayInsets.isLandscape(activity)) {
            refreshOverlayInsets(gapPx);
        } else {
            overlay.requestApplyInsets();
        }
        scheduleInsetResync(gapPx);

        rootSink.onNewOverlayRoot(overlay);

        // Recorded after building so later checks compare against the state this tree was made
        // for.
        lastOrientation = activity.getResources().getConfiguration().orientation;
        lastDisplayRotation = PermissionRationaleOverlayInsets.displayRotation(activity);

        if (!permissionRequestScheduled) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver vto = overlay.getViewTreeObserver();
                    if (vto.isAlive()) {
                        vto.removeOnPreDrawListener(this);
                    }
                    preDrawListener = null;

                    // Applies insets again once real sizes exist, since the landscape bar width
                    // depends on the measured overlay width.
                    PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, gapPx);
                    if (PermissionRationaleOverlayInsets.isLandscape(activity)) {
                        refreshOverlayInsets(gapPx);
                    }

                    permissionRequestScheduled = true;
                    // Posted on the overlay so the request runs after this draw pass; returning
                    // true lets the frame draw.
                    overlay.post(requestPermissionsAction);
                    return true;
                }
            };
            overlay.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    private void syncSdkOrientationState(int sdkOrientation) {
        if (shouldFollowActualOrientation()) {
            GarriMexTheme.Sdk.landscape = (sdkOrientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * In portrait the new rotation is recorded at once; in landscape it is left for
     * landscapeRotationRecord, so repeated events within 96 ms each start a pipeline that cancels
     * the previous one by token.
     */
    private void onDisplayRotationMaybeChanged() {
        int rot = PermissionRationaleOverlayInsets.displayRotation(activity);
        if (rot == lastDisplayRotation) {
            return;
        }
        if (!PermissionRationaleOverlayInsets.isLandscape(activity)) {
            lastDisplayRotation = rot;
            return;
        }
        syncLandscapeInsetsAfterRotationChange();
    }

    private void syncLandscapeInsetsAfterRotationChange() {
        if (!isOverlayAttached()) {
            return;
        }
        // The token captured here invalidates every landscape sample queued by an earlier call.
        final int token = ++landscapeRotSyncGeneration;
        final int gapPx = PermissionRationaleOverlayInsets.overlayGapBelowStatusPx(activity);

        Runnable apply = () -> landscapeInsetsSync(token, gapPx);
        // Sample insets several times while the rotation settles.
        decor.post(apply);
        decor.postDelayed(apply, INSET_RESYNC_DELAY_MS);
        decor.postDelayed(apply, INSET_RESYNC_DELAY_LONG_MS);
        // Posted after the 96 ms sample, so it runs after that sample and records the rotation the
        // insets settled on.
        decor.postDelayed(() -> landscapeRotationRecord(token), INSET_RESYNC_DELAY_LONG_MS);

        scheduleInsetResync(gapPx);
    }

    private void scheduleInsetResync(final int gapPx) {
        // Both posts share one token, so a newer call makes the older pair no-ops.
        final int token = ++insetResyncGeneration;
        Runnable first = () -> resyncInsets(token, gapPx);
        overlay.post(first);
        // Resample once more after the first frame.
        decor.postDelayed(first, INSET_RESYNC_DELAY_MS);
    }

    private void resyncInsets(int token, int gapPx) {
        if (!isOverlayAttached() || token != insetResyncGeneration) {
            return;
        }
        PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, gapPx);
    }

    private void landscapeInsetsSync(int token, int gapPx) {
        if (!isOverlayAttached() || token != landscapeRotSyncGeneration) {
            return;
        }
        if (PermissionRationaleOverlayInsets.isLandscape(activity)) {
            refreshOverlayInsets(gapPx);
        }
    }

    private void landscapeRotationRecord(int token) {
        if (!isOverlayAttached() || token != landscapeRotSyncGeneration) {
            return;
        }
        lastDisplayRotation = PermissionRationaleOverlayInsets.displayRotation(activity);
    }

    /**
     * Guarded only by attachment, not by a generation token.
     */
    private void refreshOverlayInsets(int gapPx) {
        if (!isOverlayAttached()) {
            return;
        }
        // Request fresh insets, then apply them on the next frame.
        decor.requestApplyInsets();
        decor.post(() -> applyRefreshedInsets(gapPx));
    }

    private void applyRefreshedInsets(int gapPx) {
        if (!isOverlayAttached()) {
            return;
        }
        PermissionRationaleOverlayInsets.applyOverlayInsets(activity, overlay, gapPx);
    }
}
