/*
 * Checks the device method channel against state that Robolectric controls: the SDK level, the
 * ABI, full-screen intent and battery optimization status, and whether notifications can be
 * delivered. Calls that open a settings screen are each followed by started(), which reads back
 * the action of the single activity requested since the last drain. Each open call must therefore
 * start exactly one activity.
 */
package com.cybelor.live

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import host.DartHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceChannelTest {
    private val channel = "com.cybelor.live/device"

    /** The action of the one activity the host was asked to start since the last call. */
    private fun started(dart: DartHost): String =
        dart.drainEvents().single { it.startsWith("activity started: ") }.removePrefix("activity started: ").substringBefore(' ')

    @Test
    fun answersFromTheDeviceState() {
        val dart = DartHost.launch()
        val app = dart.app
        assertEquals(35, dart.call(channel, "getAndroidSdkInt", null))
        // The preferred ABI is the first entry of Build.SUPPORTED_ABIS.
        assertEquals(android.os.Build.SUPPORTED_ABIS[0], dart.call(channel, "getPreferredAbi", null))
        // API 35: the notification service decides, and Robolectric's denies.
        assertEquals(false, dart.call(channel, "canUseFullScreenIntent", null))
        assertEquals(true, dart.call(channel, "openFullScreenIntentSettings", null))
        assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, started(dart))
        // An unknown method name gets the channel's not-implemented answer.
        assertEquals(DartHost.NOT_IMPLEMENTED, dart.call(channel, "reboot", null))

        // Not exempt: asks for the exemption directly.
        assertEquals(false, dart.call(channel, "isIgnoringBatteryOptimizations", null))
        assertEquals(true, dart.call(channel, "openBatteryOptimizationSettings", null))
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started(dart))
        // Exempt: goes to the app details instead.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(true, dart.call(channel, "isIgnoringBatteryOptimizations", null))
        assertEquals(true, dart.call(channel, "openBatteryOptimizationSettings", null))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(dart))
    }

    @Test
    fun notificationsAreDeliverableUnlessTheCallChannelIsBlocked() {
        val dart = DartHost.launch()
        val manager = dart.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A missing channel counts as deliverable.
        assertEquals(true, dart.call(channel, "areNotificationsDeliverable", null))
        // A channel with the id "incoming_call_channel_id" at IMPORTANCE_NONE makes the answer
        // false, even though app notifications are still enabled.
        manager.createNotificationChannel(
            NotificationChannel("incoming_call_channel_id", "Calls", NotificationManager.IMPORTANCE_NONE),
        )
        assertEquals(false, dart.call(channel, "areNotificationsDeliverable", null))
        manager.deleteNotificationChannel("incoming_call_channel_id")
        // With that channel deleted, turning off notifications for the whole app also gives false.
        shadowOf(manager).setNotificationsEnabled(false)
        assertEquals(false, dart.call(channel, "areNotificationsDeliverable", null))
    }
}
