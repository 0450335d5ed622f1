package app.download;

import fe.sc_2;

public enum GroupScope {
    asSetByTask, forAllTasks, forNoTasks;

    /**
     * Captured once from values(), in declaration order.
     */
    private static final ki.a_2 $ENTRIES = sc_2.a(values());

    public static ki.a_2 getEntries() {
        return $ENTRIES;
    }
}
