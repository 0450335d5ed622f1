/*
 * Holds a fixed copy of a back-gesture event (touch position, progress, swipe edge and frame time)
 * taken from BackEventData, and converts it into the platform BackEvent.
 */
package activity.support;

import android.os.Build;
import android.window.BackEvent;

import navevent.BackEventData;

import platform.BackEventApi;

public final class BackEventCompat {
    public final float touchX;
    public final float touchY;
    public final float progress;
    public final int swipeEdge;
    public final long frameTimeMillis;

    public BackEventCompat(BackEventData backEventData) {
        // getClass() acts as a null check here, failing before any field is read.
        backEventData.getClass();
        this.touchX = backEventData.touchX;
        this.touchY = backEventData.touchY;
        this.progress = backEventData.progress;
        this.swipeEdge = backEventData.swipeEdge;
        this.frameTimeMillis = backEventData.frameTimeMillis;
    }

    public final BackEvent toPlatformBackEvent() {
        // On API 36 and above, the frame time is passed through BackEventApi. Older levels use
        // BackEventFactory's four-argument form, which leaves frameTimeMillis out.
        if (Build.VERSION.SDK_INT >= 36) {
            BackEventFactory.prepare();
            return BackEventApi.createBackEvent(this.touchX, this.touchY, this.progress, this.swipeEdge, this.frameTimeMillis);
        }
        BackEventFactory.prepare();
        return BackEventFactory.create(this.touchX, this.touchY, this.progress, this.swipeEdge);
    }

    @Override
    public final String toString() {
        return "BackEventCompat(touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + ", frameTimeMillis=" + this.frameTimeMillis + ")";
    }
}
