package net.garrimex.core.util.permission;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.garrimex.utils.ResResolver;

/**
 * Shows why a permission is asked for, as an overlay on top of the activity, and asks for it once
 * the overlay is drawn.
 */
public final class PermissionRationaleOverlay {
    private PermissionRationaleOverlay() {
    }

    /** Told of each overlay view the controller builds (again on rotation). */
    public interface OverlayRootSink {
        void onNewOverlayRoot(View overlayRoot);
    }

    /** View tag under which the overlay keeps its controller. */
    static int overlayControllerTagKey() {
        return ResResolver.getViewId("garrimex_overlay_controller_tag");
    }

    /** Mounts the overlay; requestPermissions runs once after its first draw. Returns the overlay view. */
    public static View show(Activity activity, Runnable requestPermissions) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View[] root = new View[1];
        PermissionRationaleOverlayController controller = new PermissionRationaleOverlayController(
                activity, decor, requestPermissions, view -> root[0] = view);
        controller.mount();
        return root[0];
    }

    /** Unhooks and removes the overlay shown by show. */
    public static void dismiss(View overlayRoot) {
        Object controller = overlayRoot.getTag(overlayControllerTagKey());
        if (controller instanceof PermissionRationaleOverlayController) {
            ((PermissionRationaleOverlayController) controller).dispose();
        }
        if (overlayRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlayRoot.getParent()).removeView(overlayRoot);
        }
    }
}
