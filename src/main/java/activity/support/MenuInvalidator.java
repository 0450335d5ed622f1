/*
 * Runnable that, for kind 0, calls invalidateMenu on the activity. For any other kind it passes
 * the activity to the static ComponentActivity.runInvalidate.
 */
package activity.support;

public final class MenuInvalidator implements Runnable {
    public final int kind;
    public final ComponentActivity target;

    public MenuInvalidator(ComponentActivity componentActivity, int i) {
        this.kind = i;
        this.target = componentActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ComponentActivity componentActivity = this.target;
                int defaultId = ComponentActivity.DEFAULT_ID;
                componentActivity.invalidateMenu();
                return;
            }
            default:
                ComponentActivity.runInvalidate(this.target);
                return;
        }
    }
}
