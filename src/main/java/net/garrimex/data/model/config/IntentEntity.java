/*
 * A node of an intent tree whose name and children are fixed at construction.
 */
package net.garrimex.data.model.config;

import java.util.List;

/** An intent of the smart intent menu, with its sub-intents. */
public final class IntentEntity {
    private final String intentName;
    private final List<IntentEntity> intentList;

    public IntentEntity(String intentName, List<IntentEntity> intentList) {
        this.intentName = intentName;
        // Stored as given, without copying and without a null check.
        this.intentList = intentList;
    }

    public String getIntentName() {
        return intentName;
    }

    public List<IntentEntity> getIntentList() {
        return intentList;
    }
}
