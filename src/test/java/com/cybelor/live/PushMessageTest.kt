package com.cybelor.live

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.cybelor.live.fcm.GoogleFCMMsgService
import com.google.firebase.messaging.FirebaseMessagingService
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun deliver(intent: Intent) {
        Robolectric.buildService(GoogleFCMMsgService::class.java, intent).create().startCommand(0, 1)
    }

    private fun message(vararg data: Pair<String, String>) =
        Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).apply { data.forEach { putExtra(it.first, it.second) } }

    @Test
    fun newTokenIsWhatTheFcmChannelReturnsUntilCleared() {
        val dart = Dart()
        val fcm = "com.cybelor.live/fcm"
        assertNull(dart.method(fcm, "getPendingToken"))
        deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1"))
        deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "  "))
        assertEquals("tok-1", dart.method(fcm, "getPendingToken"))
        // Only the token still stored is cleared.
        assertNull(dart.method(fcm, "clearPendingToken", mapOf("token" to "tok-0")))
        assertEquals("tok-1", dart.method(fcm, "getPendingToken"))
        dart.method(fcm, "clearPendingToken", mapOf("token" to "tok-1"))
        assertNull(dart.method(fcm, "getPendingToken"))
    }

    @Test
    fun messagePostsItsNotification() {
        val hi = message("title" to "Hi", "sub_title" to "Sub", "body" to "Body", "id" to "m1", "uri" to "cream://room/1")
        // Dropped without POST_NOTIFICATIONS.
        deliver(hi)
        assertEquals(0, shadowOf(manager).size())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        deliver(hi)
        val notification = shadowOf(manager).getNotification("m1".hashCode())
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Sub", notification.extras.getString(Notification.EXTRA_TEXT))
        assertNull(notification.getLargeIcon())
        assertEquals("cream://room/1", shadowOf(notification.contentIntent).savedIntent.getStringExtra("payload"))
        // Nothing to show without a title and a body.
        deliver(message("id" to "m2", "uri" to "cream://room/2"))
        assertNull(shadowOf(manager).getNotification("m2".hashCode()))
    }

    @Test
    fun imageIsDownloadedIntoTheLargeIcon() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val png = File("src/main/res/drawable/ic_default_avatar.png").readBytes()
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/a.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val url = "http://localhost:${server.address.port}/a.png"
            deliver(message("title" to "Pic", "body" to "B", "uri" to "cream://u", "image" to url))
            // Without an id the uri keys the notification.
            val id = "cream://u".hashCode().let { if (it < 0) -it else it }
            var notification: Notification? = null
            val deadline = System.currentTimeMillis() + 10_000
            while (notification == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
                notification = shadowOf(manager).getNotification(id)
            }
            assertNotNull(notification!!.getLargeIcon())
        } finally {
            server.stop(0)
        }
    }
}
