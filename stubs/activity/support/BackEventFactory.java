// Stand-in for androidx.activity's API 34 BackEvent factory.
package activity.support;

import android.window.BackEvent;

public final class BackEventFactory {
    public static void prepare() {
    }

    public static BackEvent create(float touchX, float touchY, float progress, int swipeEdge) {
        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }
}
