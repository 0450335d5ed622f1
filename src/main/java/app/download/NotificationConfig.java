/*
 * Immutable notification settings: texts for the running, complete, error, paused and extra
 * states, a progressBar flag, a tapOpensFile flag and a group notification id. The only
 * constructor takes a bitmask of the fields the deserializer saw and stops with an exception
 * unless all eight bits are set. toString lists every property in constructor order. Instances are
 * built through NotificationConfigSerializer, reached from the Companion.
 */
package app.download;

import helpers.HashCombiner;

public final class NotificationConfig {

    public static final NotificationConfigCompanion Companion = new NotificationConfigCompanion();

    public final NotificationText complete;

    public final NotificationText error;

    public final NotificationText extra;

    public final String groupNotificationId;

    public final NotificationText paused;

    public final boolean progressBar;

    public final NotificationText running;

    public final boolean tapOpensFile;

    public NotificationConfig(int seenFields, NotificationText running, NotificationText complete, NotificationText error, NotificationText paused, NotificationText extra, boolean progressBar, boolean tapOpensFile, String groupNotificationId) {
        // 255 covers the eight low bits, one per constructor property; a mask such as 127 leaves
        // one bit clear, fails this check and ends construction.
        if (255 != (seenFields & 255)) {
            tj.o0.e(seenFields, 255, NotificationConfigSerializer.INSTANCE.getDescriptor());
            // throw null is reached only if the call above returns; it still raises a
            // NullPointerException, so no partly filled object escapes.
            throw null;
        }
        this.running = running;
        this.complete = complete;
        this.error = error;
        this.paused = paused;
        this.extra = extra;
        this.progressBar = progressBar;
        this.tapOpensFile = tapOpensFile;
        this.groupNotificationId = groupNotificationId;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NotificationConfig(running=");
        builder.append(this.running);
        builder.append(", complete=");
        builder.append(this.complete);
        builder.append(", error=");
        builder.append(this.error);
        builder.append(", paused=");
        builder.append(this.paused);
        builder.append(", extra=");
        builder.append(this.extra);
        builder.append(", progressBar=");
        builder.append(this.progressBar);
        builder.append(", tapOpensFile=");
        builder.append(this.tapOpensFile);
        builder.append(", groupNotificationId=");
        return HashCombiner.appendClosing(builder, this.groupNotificationId, ")");
    }
}
