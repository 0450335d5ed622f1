/*
 * Turns FCM data messages into notifications that open MainActivity, and stores refreshed tokens
 * through FcmTokenStore. onMessageReceived reads the fields and derives a notification id. It then
 * either posts at once or first fetches an avatar on an IO coroutine, crops it to a circle and
 * posts from the main thread.
 */
package com.cybelor.live.fcm

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import com.cybelor.live.MainActivity
import com.cybelor.live.notification.CreamNotificationFactory
import com.cybelor.live.notification.CreamNotificationPayloads
import com.cybelor.live.notification.CreamNotificationPublisher
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GoogleFCMMsgService : FirebaseMessagingService() {

  companion object {
    private const val FALLBACK_ID_KEY = "fcm_remote"
  }

  fun showNotification(
    notificationId: Int,
    title: String,
    body: String,
    data: Map<String, String>,
    bitmap: Bitmap?
  ) {
    val intent = Intent(this, MainActivity::class.java).apply {
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
      putExtra("payload", data["uri"])
    }
    // The notification id doubles as the request code, so each id keeps its own PendingIntent;
    // FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
    val pendingIntent = PendingIntent.getActivity(
      this,
      notificationId,
      intent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    CreamNotificationPublisher.notifyIfPermissionGranted(
      this,
      notificationId,
      null,
      CreamNotificationFactory.remote(this, title, body, bitmap, pendingIntent)
    )
  }

  fun toCircleBitmap(bitmap: Bitmap): Bitmap {
    val size = Math.min(bitmap.width, bitmap.height)
    val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val rect = Rect(0, 0, size, size)
    canvas.drawARGB(0, 0, 0, 0)
    val radius = size / 2f
    canvas.drawCircle(radius, radius, radius, paint)
    // SRC_IN keeps source pixels only inside the circle drawn above. Only the top-left square is
    // copied, so a 300×200 image gives a 200×200 circle from its left part.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(bitmap, rect, rect, paint)
    return output
  }

  override fun onMessageReceived(message: RemoteMessage) {
    super.onMessageReceived(message)

    if (message.data.isNotEmpty()) {
      val data = message.data
      val title = data["title"].orEmpty()
      // sub_title wins over body when both are present.
      val body = data["sub_title"] ?: data["body"] ?: ""
      val idHashCode = data["id"]?.hashCode() ?: 0
      val fallbackId = data["id"] ?: data["uri"] ?: FALLBACK_ID_KEY
      // With no id the hash is 0, and the fallback key becomes uri, or else the constant.
      val notificationId = CreamNotificationPayloads.stableNotificationId(idHashCode, fallbackId)
      val avatarUrl = data["dp_link"] ?: data["image"]
      // A message with neither title nor body posts nothing.
      if (title.isNotEmpty() || body.isNotEmpty()) {
        if (avatarUrl != null) {
          val scope = CoroutineScope(Dispatchers.IO)
          scope.launch {
            var bitmap: Bitmap? = null
            // Any URL, network or decode exception leaves bitmap null, so the notification still
            // posts, just without an avatar.
            try {
              val url = URL(avatarUrl)
              val source = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
              if (source != null) {
                bitmap = toCircleBitmap(source)
                // The full-size source is released once the circular copy exists.
                source.recycle()
              }
            } catch (_: Exception) {
            }
            launch(Dispatchers.Main) {
              showNotification(
                notificationId = notificationId,
                title = title,
                body = body,
                data = data,
                bitmap = bitmap
              )
            }
          }
        } else {
          showNotification(notificationId, title, body, data, null)
        }
      }
    }
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    FcmTokenStore.save(this, token)
  }
}
