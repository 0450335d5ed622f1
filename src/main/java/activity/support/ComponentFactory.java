/*
 * Supplies back-handling objects for an OnBackPressedOwner, chosen by kind. Kind 0 creates a
 * BackCallback and adds it to the owner's back dispatcher before returning it. Any other kind
 * builds a new BackNavigationController around a DeferredTask for the owner.
 */
package activity.support;

import lambda.NoArgFunction;

import navevent.BackCallback;

import app.camera.DeferredTask;

public final class ComponentFactory implements NoArgFunction {
    public final int kind;
    public final OnBackPressedOwner viewModels;

    public ComponentFactory(OnBackPressedOwner onBackPressedOwner, int i) {
        this.kind = i;
        this.viewModels = onBackPressedOwner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                BackCallback backCallback = new BackCallback();
                this.viewModels.getOnBackPressedDispatcher().getBackDispatcher().callbackDispatcher.addCallback(backCallback);
                return backCallback;
            }
            default:
                return new BackNavigationController(new DeferredTask(this.viewModels, 12));
        }
    }
}
