/*
 * Builds the app's notifications without posting them: each public method first ensures its
 * channel with a fixed name, importance and description, then fills a NotificationCompat builder
 * for that same channel id. The call-camera and keep-alive channels are low importance; the push,
 * incoming-call and IM channels are high, and update and business are default. IM, update and
 * business payloads pick their channel through channelId and ensureChannel, which must agree.
 * conversation can also push a dynamic shortcut tied to the notification by the sender id.
 */
package com.cybelor.live.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.cybelor.live.R
import com.cybelor.live.bridge.notification.NativeChannelType

/**
 * Builds every notification of the app, each on its channel from [CreamNotificationChannels]; the
 * channel is created on first use. Posting is left to [CreamNotificationPublisher].
 */
internal object CreamNotificationFactory {

    /** Ongoing notification of the call camera foreground service. */
    fun callCameraForeground(context: Context): Notification {
        // The channel is ensured before the builder names it, so the id the builder uses refers to
        // a channel made first; this one takes its name and description from string resources.
        CreamNotificationChannels.INSTANCE.ensure(
            context,
            CreamNotificationChannels.CALL_CAMERA,
            context.getString(R.string.call_camera_channel_name),
            NotificationManager.IMPORTANCE_LOW,
            context.getString(R.string.call_camera_channel_description),
        )
        // Category call marks it as call-related for the system, and ongoing keeps it in place
        // while the service runs.
        return NotificationCompat.Builder(context, CreamNotificationChannels.CALL_CAMERA)
            .setSmallIcon(R.drawable.ic_notify_small)
            .setContentTitle(context.getString(R.string.call_camera_notification_title))
            .setContentText(context.getString(R.string.call_camera_notification_content))
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .build()
    }

    /** Ongoing notification of the keep-alive service; a blank title shows the app name. */
    fun keepAlive(context: Context, title: String?, content: String?): Notification {
        // Unlike the call camera channel, this channel's name and description are fixed English
        // strings rather than resources.
        CreamNotificationChannels.INSTANCE.ensure(
            context,
            CreamNotificationChannels.KEEP_ALIVE,
            "Background service",
            NotificationManager.IMPORTANCE_LOW,
            "Keeps the app running in the background",
        )
        // A null content becomes empty text rather than null.
        return NotificationCompat.Builder(context, CreamNotificationChannels.KEEP_ALIVE)
            .setSmallIcon(R.drawable.ic_notify_small)
            .setContentTitle(CreamNotificationPayloads.nonBlank(title, context.getString(R.string.app_name)))
            .setContentText(content.orEmpty())
            .setOngoing(true)
            .build()
    }

    /** A push message; the image, when downloaded, is the large icon. */
    fun remote(context: Context, title: String, body: String, bitmap: Bitmap?, pendingIntent: PendingIntent): Notification {
        // High importance, which Android uses for heads-up display, unlike the two service
        // channels above.
        CreamNotificationChannels.INSTANCE.ensure(
            context,
            CreamNotificationChannels.FCM_REMOTE,
            "Notifications",
            NotificationManager.IMPORTANCE_HIGH,
            "Messages from the server",
        )
        // A null bitmap leaves the large icon out, so a push without an image still shows as text;
        // auto-cancel removes it once tapped.
        return NotificationCompat.Builder(context, CreamNotificationChannels.FCM_REMOTE)
            .setSmallIcon(R.drawable.ic_notify_small)
            .setContentTitle(title)
            .setContentText(body)
            .setLargeIcon(bitmap)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
    }

    /**
     * Incoming call: full-screen intent, accept action, and a decline action only when
     * [allowReject]. The avatar defaults to ic_default_avatar.
     */
    fun incomingCall(
        context: Context,
        payload: CreamIncomingCallPayload,
        acceptIntent: PendingIntent,
        declineIntent: PendingIntent,
        fullScreenIntent: PendingIntent,
        allowReject: Boolean,
    ): Notification {
        // Same high importance as push messages but a separate channel, so users can set call
        // alerts apart from other notifications.
        CreamNotificationChannels.INSTANCE.ensure(
            context,
            CreamNotificationChannels.INCOMING_CALL,
            "Incoming calls",
            NotificationManager.IMPORTANCE_HIGH,
            "Calls from other users",
        )
        // The full-screen intent doubles as the content intent, so tapping the notification opens
        // what the full-screen launch would; the true argument is the highPriority flag.
        val builder = NotificationCompat.Builder(context, CreamNotificationChannels.INCOMING_CALL)
            .setSmallIcon(R.drawable.ic_notify_small)
            .setContentTitle(payload.userName)
            .setContentText(payload.textIncomingCall)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOngoing(true)
            .setContentIntent(fullScreenIntent)
            .setFullScreenIntent(fullScreenIntent, true)
        if (payload.userAvatar != null) {
            builder.setLargeIcon(payload.userAvatar)
        } else {
            // The fallback avatar is a platform Icon built from the default avatar drawable.
            builder.setLargeIcon(Icon.createWithResource(context, R.drawable.ic_default_avatar))
        }
        // Decline is added before accept, so when both exist decline comes first in the action
        // row.
        if (allowReject) {
            builder.addAction(0, payload.textDecline, declineIntent)
        }
        // Accept is added in every case, so an incoming call can always be answered from here.
        builder.addAction(0, payload.textAccept, acceptIntent)
        return builder.build()
    }

    /**
     * An IM message in conversation style from the sender [CreamNormalNotificationPayload.senderId];
     * with [updateShortcut] the sender's conversation shortcut is pushed, opening [intent].
     */
    fun conversation(
        context: Context,
        payload: CreamNormalNotificationPayload,
        pendingIntent: PendingIntent,
        intent: Intent,
        updateShortcut: Boolean,
    ): Notification {
        // The channel is ensured before senderId is checked, so a payload without a sender still
        // creates its channel before requireNotNull throws IllegalArgumentException.
        ensureChannel(context, payload.type)
        val senderId = requireNotNull(payload.senderId)
        // A missing avatar bitmap falls back to the default avatar resource; the same icon serves
        // both the Person and the shortcut.
        val icon = payload.avatarBitmap?.let { IconCompat.createWithBitmap(it) }
            ?: IconCompat.createWithResource(context, R.drawable.ic_default_avatar)
        // The Person's key is the sender id, the same value used as the shortcut id below and in
        // setShortcutId.
        val sender = Person.Builder().setKey(senderId).setName(payload.title).setIcon(icon).build()
        if (updateShortcut) {
            // The shortcut is pushed before the notification is built, so a shortcut with id
            // senderId exists when it is posted; Intent(intent) copies the caller's intent, so
            // setting the action leaves the original untouched. Without updateShortcut the
            // notification still names senderId as its shortcut.
            ShortcutManagerCompat.pushDynamicShortcut(
                context,
                ShortcutInfoCompat.Builder(context, senderId)
                    .setShortLabel(payload.title)
                    .setIcon(icon)
                    .setPerson(sender)
                    .setLongLived(true)
                    // A shortcut intent must have an action.
                    .setIntent(Intent(intent).setAction(Intent.ACTION_VIEW))
                    .build(),
            )
        }
        // MessagingStyle needs a Person for the device user, here named "Me"; the one message is
        // stamped with the current time and attributed to the sender.
        val style = NotificationCompat.MessagingStyle(Person.Builder().setName("Me").build())
            .addMessage(payload.body, System.currentTimeMillis(), sender)
        // channelId gives the same id ensureChannel just created for this type, so builder and
        // channel match.
        return NotificationCompat.Builder(context, channelId(payload.type))
            .setSmallIcon(R.drawable.ic_notify_small)
            .setContentTitle(payload.title)
            .setContentText(payload.body)
            .setStyle(style)
            .setShortcutId(senderId)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
    }

    /** A plain notification; IM messages show in the notification_im_custom layout. */
    fun normal(context: Context, payload: CreamNormalNotificationPayload, pendingIntent: PendingIntent): Notification {
        ensureChannel(context, payload.type)
        // A null avatarBitmap leaves the standard large icon empty; only the IM custom view below
        // falls back to a default image.
        val builder = NotificationCompat.Builder(context, channelId(payload.type))
            .setSmallIcon(R.drawable.ic_notify_small)
            .setContentTitle(payload.title)
            .setContentText(payload.body)
            .setLargeIcon(payload.avatarBitmap)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
        // Only IM gets the custom layout; update and business keep the standard template.
        if (payload.type == NativeChannelType.IM) {
            // The layout is inflated from the app's own package, and its title, body and icon
            // views are filled next.
            val views = RemoteViews(context.packageName, R.layout.notification_im_custom)
            views.setTextViewText(R.id.notification_title, payload.title)
            views.setTextViewText(R.id.notification_body, payload.body)
            // Same bitmap-or-default choice as conversation, applied to the custom view's image.
            if (payload.avatarBitmap != null) {
                views.setImageViewBitmap(R.id.notification_large_icon, payload.avatarBitmap)
            } else {
                views.setImageViewResource(R.id.notification_large_icon, R.drawable.ic_default_avatar)
            }
            // Only the collapsed content view is replaced; no big or heads-up custom view is set.
            builder.setCustomContentView(views)
        }
        return builder.build()
    }

    /**
     * A when used as an expression must cover every enum value, so a new NativeChannelType fails
     * to build until it has an id here.
     */
    private fun channelId(type: NativeChannelType): String =
        when (type) {
            NativeChannelType.IM -> CreamNotificationChannels.IM
            NativeChannelType.UPDATE -> CreamNotificationChannels.UPDATE
            NativeChannelType.BUSINESS -> CreamNotificationChannels.BUSINESS
        }

    /**
     * Must give each type the same channel id as channelId, or the builder would name a channel
     * that was never ensured.
     */
    private fun ensureChannel(context: Context, type: NativeChannelType) {
        when (type) {
            NativeChannelType.IM -> CreamNotificationChannels.INSTANCE.ensure(
                context, CreamNotificationChannels.IM, "Messages", NotificationManager.IMPORTANCE_HIGH, "Chat messages",
            )
            NativeChannelType.UPDATE -> CreamNotificationChannels.INSTANCE.ensure(
                context, CreamNotificationChannels.UPDATE, "Updates", NotificationManager.IMPORTANCE_DEFAULT, "App updates",
            )
            NativeChannelType.BUSINESS -> CreamNotificationChannels.INSTANCE.ensure(
                context, CreamNotificationChannels.BUSINESS, "Alerts", NotificationManager.IMPORTANCE_DEFAULT, "Account and service alerts",
            )
        }
    }
}
