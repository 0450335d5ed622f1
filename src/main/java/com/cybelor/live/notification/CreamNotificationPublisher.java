/*
 * Static wrappers over NotificationManagerCompat for posting and cancelling notifications. A
 * notification is identified by the pair of tag and id, so cancel must be given the same tag that
 * was used when posting.
 */
package com.cybelor.live.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public final class CreamNotificationPublisher {
    public static final CreamNotificationPublisher INSTANCE = new CreamNotificationPublisher();

    private CreamNotificationPublisher() {
    }

    public static void notify(Context context, int notificationId, String tag, Notification notification) {
        NotificationManagerCompat.from(context).notify(tag, notificationId, notification);
    }

    public static void cancel(Context context, int notificationId, String tag) {
        NotificationManagerCompat.from(context).cancel(tag, notificationId);
    }

    public static void cancelAll(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    public static void notifyIfPermissionGranted(
            Context context, int notificationId,
            String tag,
            Notification notification) {
        // From API 33 posting needs the POST_NOTIFICATIONS runtime permission; when
        // checkSelfPermission returns anything other than PERMISSION_GRANTED (0), the notification
        // is dropped silently. Below 33 no check is made.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        notify(context, notificationId, tag, notification);
    }
}
