package app.download;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Three grouping modes; getEntries returns the entry list built once when the class loads.
 */
public enum GroupScope {
    asSetByTask, forAllTasks, forNoTasks;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
