/*
 * Creates a BackDispatcher whose callback wraps the given BackNavigationController, registers
 * itself with that dispatcher and keeps it as callbackDispatcher. Its setEnabled override stores
 * no state.
 */
package activity.support;

import app.support.DispatchingCallback;

import navevent.BackDispatcher;
import navevent.EnabledCallback;

public final class BackCallbackHolder extends EnabledCallback {
    public final BackDispatcher callbackDispatcher;

    public BackCallbackHolder(BackNavigationController backNavigationController) {
        BackDispatcher dispatcher = new BackDispatcher(new DispatchingCallback(backNavigationController, 13));
        dispatcher.addCallback(this);
        this.callbackDispatcher = dispatcher;
    }

    @Override
    public final void setEnabled(boolean enabled) {
    }
}
