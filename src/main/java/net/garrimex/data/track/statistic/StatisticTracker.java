/*
 * Eagerly created singleton whose three methods each forward one FAQ feedback action to
 * ActionHelper.logEventInfoFile, passing the type code followed by alternating key and value
 * arguments.
 */
package net.garrimex.data.track.statistic;

import net.garrimex.data.track.event.utils.ActionHelper;

/** FAQ feedback statistics; each is written to the event log (types 152, 153, 154). */
public final class StatisticTracker {
    private static final StatisticTracker INSTANCE = new StatisticTracker();

    private StatisticTracker() {
    }

    public static StatisticTracker getInstance() {
        return INSTANCE;
    }

    public void markedHelpful(String mainId, String contentId, String title) {
        ActionHelper.INSTANCE.logEventInfoFile(152, "mainId", mainId, "contentId", contentId, "title", title);
    }

    public void markedUnhelpful(String mainId, String contentId, String title) {
        ActionHelper.INSTANCE.logEventInfoFile(153, "mainId", mainId, "contentId", contentId, "title", title);
    }

    public void submitSuggestion(String mainId, String contentId, String title, String feedback) {
        // Passes the same three pairs as the vote methods, with feedback appended as a fourth;
        // values go through unchanged, nulls included.
        ActionHelper.INSTANCE.logEventInfoFile(154, "mainId", mainId, "contentId", contentId, "title", title,
                "feedback", feedback);
    }
}
