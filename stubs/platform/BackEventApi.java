// Stand-in for androidx's API 36 BackEvent factory.
package platform;

import android.window.BackEvent;

public final class BackEventApi {
    /** API 36's five-argument BackEvent, reached by reflection as the SDK compiled against is 35. */
    public static BackEvent createBackEvent(float touchX, float touchY, float progress, int swipeEdge, long frameTimeMillis) {
        try {
            return BackEvent.class.getConstructor(float.class, float.class, float.class, int.class, long.class)
                    .newInstance(touchX, touchY, progress, swipeEdge, frameTimeMillis);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
