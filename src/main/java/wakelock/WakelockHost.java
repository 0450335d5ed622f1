/*
 * Serves the toggle call of the wakelock API by setting or clearing the keep-screen-on flag on the
 * window of the held activity.
 */
package wakelock;

import android.app.Activity;
import android.view.WindowManager;

import unnamed.ToggleMessage;
import unnamed.WakelockApi;

/**
 * Keeps the screen on through the activity window's FLAG_KEEP_SCREEN_ON.
 */
public final class WakelockHost implements WakelockApi {
    public final ActivityHolder holder = new ActivityHolder();

    @Override
    public void toggle(ToggleMessage message) throws NoActivityException {
        Activity activity = this.holder.activity;
        if (activity == null) {
            throw new NoActivityException();
        }
        // Only an explicit true turns it on; false or a null enable clears the flag.
        if (Boolean.TRUE.equals(message.enable)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
