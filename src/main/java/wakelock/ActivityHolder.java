package wakelock;

import android.app.Activity;

/**
 * The activity the wakelock acts on; null while the plugin has none.
 */
public final class ActivityHolder {
    public Activity activity;
}
