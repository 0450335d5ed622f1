/*
 * Maps event type codes to readable labels; 152 to 154 are the codes StatisticTracker logs, and
 * any other code falls back to a label such as "event 42".
 */
package net.garrimex.data.track.event.utils;

/** Descriptions of the logged event types. */
public final class ActionType {
    private ActionType() {
    }

    public static String getEventDesc(int type) {
        switch (type) {
            case 100:
                return "sampling start";
            case 152:
                return "faq marked helpful";
            case 153:
                return "faq marked unhelpful";
            case 154:
                return "faq suggestion";
            default:
                return "event " + type;
        }
    }
}
