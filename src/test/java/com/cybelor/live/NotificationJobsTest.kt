/*
 * Tests two notification paths. The incoming-call notification is driven through
 * CallNotificationHostApi under the live prefix, and custom notifications go through
 * NativeNotificationHostApi under the cream prefix. launch registers one codec for each prefix and
 * grants POST_NOTIFICATIONS so posting is allowed. Tests read posted notifications back by id,
 * trigger their actions or content intent with dart.fire, and check the callback messages that
 * reach Dart.
 */
package com.cybelor.live

import android.Manifest
import android.app.Notification
import android.content.Intent
import android.graphics.drawable.Icon
import androidx.core.app.NotificationCompat
import com.cybelor.live.bridge.NativeHostApiPigeonCodec
import com.cybelor.live.bridge.notification.NativeChannelType
import com.cybelor.live.bridge.notification.NativeNotificationApiPigeonCodec
import com.cybelor.live.bridge.notification.NativeNotificationData
import host.DartHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {
    private val live = "dev.flutter.pigeon.com.cream.live."
    private val cream = "dev.flutter.pigeon.cream."
    /**
     * The notification id the call notification is read back by and fired on.
     */
    private val callId = 17201

    private fun launch(intent: Intent? = null): DartHost {
        val dart = DartHost.launch(intent).codec(live, NativeHostApiPigeonCodec()).codec(cream, NativeNotificationApiPigeonCodec())
        shadowOf(dart.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return dart
    }

    /**
     * Title and text are read as CharSequence extras and come back null when absent.
     */
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    /**
     * A notification with no actions gives an empty list.
     */
    private fun Notification.actionTitles() = actions.orEmpty().map { it.title.toString() }

    @Test
    fun incomingCallActionsReachDart() {
        val dart = launch()
        val show = live + "CallNotificationHostApi.showCallNotification"
        assertEquals(listOf(null), dart.send(show, "room-1", "Alice", "Video call", "Answer", "Reject", true))
        var notification = dart.notification(callId)
        assertEquals("Alice", notification.title())
        assertEquals("Video call", notification.text())
        // The decline action comes before the answer action, which sets the indexes fired below.
        assertEquals(listOf("Reject", "Answer"), notification.actionTitles())
        // Only the shown room is updated or cancelled.
        dart.send(live + "CallNotificationHostApi.updateUserDetail", "room-2", "Bob", null)
        dart.send(live + "CallNotificationHostApi.cancelCallNotification", "room-2")
        // The room-2 update and cancel are ignored because room-1 is the room shown.
        assertEquals("Alice", dart.notification(callId).title())
        dart.send(live + "CallNotificationHostApi.updateUserDetail", "room-1", "Alice B", null)
        assertEquals("Alice B", dart.notification(callId).title())
        // The avatar file is decoded off the main thread, then shown instead of the default one.
        assertEquals(Icon.TYPE_RESOURCE, dart.notification(callId).getLargeIcon().type)
        dart.send(live + "CallNotificationHostApi.updateUserDetail", "room-1", "Alice B", File("src/main/res/drawable/ic_default_avatar.png").absolutePath)
        // The avatar is decoded off the main thread, so the test waits until the icon turns into a
        // bitmap.
        dart.waitFor { dart.notification(callId).getLargeIcon().type == Icon.TYPE_BITMAP }
        assertEquals(Icon.TYPE_BITMAP, dart.notification(callId).getLargeIcon().type)

        // Action index 1 is Answer; accepting sends the room id to onAcceptCall and removes the
        // notification.
        dart.fire(callId, 1)
        assertEquals(listOf(listOf("room-1")), dart.messages(live + "CallNotificationCallbackApi.onAcceptCall"))
        assertNull(dart.notification(callId))

        // Without allowReject there is no decline action; blank texts fall back.
        dart.send(show, "room-3", " ", "", "Answer", "Reject", false)
        notification = dart.notification(callId)
        // A blank name (" ") and an empty text fall back to defaults, so the title becomes
        // "Cream".
        assertEquals("Cream", notification.title())
        assertEquals(listOf("Answer"), notification.actionTitles())
        dart.send(show, "room-3", "Carol", "Call", "Answer", "Reject", true)
        // Action index 0 is Reject, which reports room-3 to onDeclineCall.
        dart.fire(callId, 0)
        assertEquals(listOf(listOf("room-3")), dart.messages(live + "CallNotificationCallbackApi.onDeclineCall"))
        dart.send(show, "room-4", "Dan", "Call", "Answer", "Reject", true)
        dart.send(live + "CallNotificationHostApi.cancelCallNotification", "room-4")
        assertNull(dart.notification(callId))
    }

    @Test
    fun nativeNotificationsAreBatchedShownAndTapped() {
        val dart = launch(Intent().putExtra("payload", "at-launch"))
        val tapped = cream + "NativeNotificationCallbackApi.onNotificationTapped"
        // The launch intent's "payload" extra reaches Dart as a tap as soon as the host starts.
        assertEquals(listOf(listOf("at-launch")), dart.messages(tapped))
        val show = cream + "NativeNotificationHostApi.showCustomNotification"
        fun data(id: Long, type: NativeChannelType, title: String, payload: String?, senderId: String? = null, tag: String? = null) =
            NativeNotificationData(id, type, title, "Body $title", null, payload, tag, senderId, true)
        dart.send(show, data(5, NativeChannelType.BUSINESS, "First", "p-first", tag = "promo "))
        // A second request with the same id before posting replaces the first.
        dart.send(show, data(5, NativeChannelType.BUSINESS, "Second", "p-5", tag = "promo "))
        // Nothing is posted until the 120 ms batching delay has passed.
        assertNull(dart.notification(5))
        // Posted after 120 ms, the latest request per id.
        dart.advance(120)
        assertEquals("Second", dart.notification(5).title())
        assertEquals("Body Second", dart.notification(5).text())
        // Index -1 fires the content intent, a tap, and the payload delivered is p-5, from the
        // request that won.
        dart.fire(5, -1)
        assertEquals(listOf("at-launch", "p-5"), dart.messages(tapped).map { (it as List<*>)[0] })

        // IM with a sender: conversation style on the sender's shortcut.
        dart.send(show, data(6, NativeChannelType.IM, "Eve", "p-6", senderId = " u1 "))
        dart.advance(120)
        val im = dart.notification(6)
        assertEquals("u1", im.shortcutId)
        assertEquals("Body Eve", NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(im)!!.messages.single().text)

        // Cancelled by the tag it was shown with.
        dart.send(cream + "NativeNotificationHostApi.cancel", 5L, "promo ")
        assertNull(dart.notification(5))
        // cancelAll removes notification 6 as well.
        dart.send(cream + "NativeNotificationHostApi.cancelAll")
        assertNull(dart.notification(6))
    }
}
