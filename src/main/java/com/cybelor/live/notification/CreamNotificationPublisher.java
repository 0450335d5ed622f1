package com.cybelor.live.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import support.InsetRefreshTask;
import support.NotificationDispatcher;

public final class CreamNotificationPublisher {
    public static final CreamNotificationPublisher INSTANCE = new CreamNotificationPublisher();

    private CreamNotificationPublisher() {
    }

    /**
     * A later cancel must pass the same tag and id to remove this notification.
     */
    public void notify(Context context, int notificationId, String tag, Notification notification) {
        new NotificationDispatcher(context).show(tag, notificationId, notification);
    }

    public void cancel(Context context, int notificationId, String tag) {
        new NotificationDispatcher(context).cancel(tag, notificationId);
    }

    /**
     * This clears all of this app's notifications, not only those posted through this class.
     */
    public void cancelAll(Context context) {
        new NotificationDispatcher(context).notificationManager.cancelAll();
    }

    public void notifyIfPermissionGranted(
            Context context, int notificationId,
            String tag,
            Notification notification) {
        // On API 33+ any result other than 0 (granted) drops the notification silently, with no
        // error to the caller.
        if (Build.VERSION.SDK_INT >= 33 && InsetRefreshTask.checkPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        notify(context, notificationId, tag, notification);
    }
}
