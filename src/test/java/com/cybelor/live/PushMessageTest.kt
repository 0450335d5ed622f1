/*
 * Feeds push events in through DartConsole, both token refreshes and data messages, and checks
 * what the app keeps or posts. A token is held as pending until Dart clears that same token over
 * the fcm channel. A message becomes a notification whose id comes from its id field or, without
 * one, from its uri, and tapping it hands the uri to Dart. The last test serves a PNG from a local
 * HTTP server to check that the image is downloaded.
 */
package com.cybelor.live

import android.Manifest
import android.app.Notification
import com.sun.net.httpserver.HttpServer
import host.DartConsole
import host.DartHost
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val dart = DartHost.launch()

    @Test
    fun newTokenIsWhatTheFcmChannelReturnsUntilCleared() {
        val fcm = "com.cybelor.live/fcm"
        assertNull(dart.call(fcm, "getPendingToken", null))
        DartConsole.token(dart, "tok-1")
        // A blank token does not replace the stored one.
        DartConsole.token(dart, "  ")
        assertEquals("tok-1", dart.call(fcm, "getPendingToken", null))
        // Only the token still stored is cleared.
        assertNull(dart.call(fcm, "clearPendingToken", mapOf("token" to "tok-0")))
        assertEquals("tok-1", dart.call(fcm, "getPendingToken", null))
        dart.call(fcm, "clearPendingToken", mapOf("token" to "tok-1"))
        assertNull(dart.call(fcm, "getPendingToken", null))
    }

    @Test
    fun messagePostsItsNotification() {
        val hi = mapOf("title" to "Hi", "sub_title" to "Sub", "body" to "Body", "id" to "m1", "uri" to "cream://room/1")
        // Dropped without POST_NOTIFICATIONS.
        DartConsole.push(dart, hi)
        // The notification id is the hashCode of the message's id string.
        assertNull(dart.notification("m1".hashCode()))
        shadowOf(dart.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        DartConsole.push(dart, hi)
        val notification = dart.notification("m1".hashCode())
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE))
        // sub_title, not body, becomes the notification text.
        assertEquals("Sub", notification.extras.getString(Notification.EXTRA_TEXT))
        // With no image in the message there is no large icon.
        assertNull(notification.getLargeIcon())
        // Tapping it opens MainActivity, which hands the uri to Dart.
        dart.fire("m1".hashCode(), -1)
        assertEquals(listOf(listOf("cream://room/1")), dart.messages("dev.flutter.pigeon.cream.NativeNotificationCallbackApi.onNotificationTapped"))
        // Nothing to show without a title and a body.
        DartConsole.push(dart, mapOf("id" to "m2", "uri" to "cream://room/2"))
        assertNull(dart.notification("m2".hashCode()))
    }

    @Test
    fun imageIsDownloadedIntoTheLargeIcon() {
        shadowOf(dart.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val png = File("src/main/res/drawable/ic_default_avatar.png").readBytes()
        // Port 0 binds any free port, and the URL below is built from the port actually bound.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/a.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val url = "http://localhost:${server.address.port}/a.png"
            DartConsole.push(dart, mapOf("title" to "Pic", "body" to "B", "uri" to "cream://u", "image" to url))
            // Without an id the uri keys the notification.
            val id = "cream://u".hashCode().let { if (it < 0) -it else it }
            // The image is fetched off the main thread, so the test waits until the notification
            // is posted.
            dart.waitFor { dart.notification(id) != null }
            assertNotNull(dart.notification(id)!!.getLargeIcon())
        } finally {
            server.stop(0)
        }
    }
}
