// Stand-in (test-scope Robolectric shadow) for the activity context: its default display.
package com.evvemex.beauty;

import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Robolectric gives activities a base context that is not tied to a display, so
 * Activity.getDisplay() throws; on a device an activity context has its display. This answers the
 * default display, which Robolectric's own shadows drive.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class DisplayContextShadow extends ShadowContextImpl {
    @Implementation
    protected Display getDisplay() {
        return ShadowDisplay.getDefaultDisplay();
    }
}
