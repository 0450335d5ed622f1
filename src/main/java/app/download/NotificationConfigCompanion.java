package app.download;

/**
 * Gives access to the single NotificationConfigSerializer instance for NotificationConfig.
 */
public final class NotificationConfigCompanion {
    public final pj.a_2 serializer() {
        return NotificationConfigSerializer.INSTANCE;
    }
}
