/*
 * Holds the notification channel ids as string constants and creates a channel for an id on
 * demand. ensure does nothing below API 26, when the NotificationManager service is unavailable,
 * or when a channel with that id already exists, so repeated calls are cheap.
 */
package com.cybelor.live.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class CreamNotificationChannels {
    public static final CreamNotificationChannels INSTANCE = new CreamNotificationChannels();

    public static final String IM = "im_messages";
    public static final String BUSINESS = "business_alerts";
    public static final String UPDATE = "app_updates";
    public static final String FCM_REMOTE = "fcm_remote";
    public static final String CALL_CAMERA = "call_camera_foreground";

    public static final String INCOMING_CALL = "incoming_call_channel_id";

    public static final String KEEP_ALIVE = "my_foreground";

    private CreamNotificationChannels() {
    }

    /** Creates the channel on API 26+ unless a channel with this id already exists. */
    public void ensure(
            Context context,
            String channelId,
            String name, int importance,
            String description) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        NotificationChannel existing = notificationManager.getNotificationChannel(channelId);
        // Because an existing channel is left untouched, a later call with a different name,
        // importance or description for the same id has no effect.
        if (existing == null) {
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
