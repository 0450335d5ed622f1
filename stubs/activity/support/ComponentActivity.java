// Stand-in for androidx.activity.ComponentActivity: the menu invalidation MenuInvalidator uses.
package activity.support;

import android.app.Activity;

public class ComponentActivity extends Activity {
    public static final int DEFAULT_ID = 0;

    public void invalidateMenu() {
        invalidateOptionsMenu();
    }

    public static void runInvalidate(ComponentActivity activity) {
        activity.invalidateMenu();
    }
}
