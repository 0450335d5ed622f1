/*
 * Models an intent card whose menu state is one field: a null currentSubIntent means the root list
 * is shown, and a non-null one means that intent's children are shown. showSubMenu and
 * backToRootMenu switch the state, and getCurrentIntentList reads it to pick the list to render.
 */
package net.garrimex.data.model.rpa.msg;

import java.util.List;

import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.base.Message;

/** A card with a two-level intent menu; it remembers which level it shows. */
public class SmartIntentCardMessage extends Message {
    /**
     * The caller's list itself is kept, not a copy.
     */
    private final List<IntentEntity> rootIntents;
    private IntentEntity currentSubIntent;

    public SmartIntentCardMessage(String content, List<IntentEntity> rootIntents) {
        super(TYPE_SMART_INTENT, content, SENDER_AGENT);
        this.rootIntents = rootIntents;
    }

    public void showSubMenu(IntentEntity intent) {
        currentSubIntent = intent;
    }

    public void backToRootMenu() {
        currentSubIntent = null;
    }

    public boolean isShowingSubMenu() {
        return currentSubIntent != null;
    }

    public List<IntentEntity> getCurrentIntentList() {
        return currentSubIntent != null ? currentSubIntent.getIntentList() : rootIntents;
    }

    public IntentEntity getCurrentSubIntent() {
        return currentSubIntent;
    }
}
