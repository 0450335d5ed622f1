// Stand-in for androidx.activity's API 34 BackEvent factory.
package activity.support;

import android.window.BackEvent;

public final class BackEventFactory {
    /** Class-load hook of the R8 build; nothing to prepare here. */
    public static void prepare() {
    }

    public static BackEvent create(float touchX, float touchY, float progress, int swipeEdge) {
        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }
}
