package com.cybelor.live

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceChannelTest {
    private val channel = "com.cybelor.live/device"

    @Test
    fun answersFromTheDeviceState() {
        val dart = Dart()
        val app = dart.activity.application
        assertEquals(35, dart.method(channel, "getAndroidSdkInt"))
        assertEquals(android.os.Build.SUPPORTED_ABIS[0], dart.method(channel, "getPreferredAbi"))
        // API 35: the notification service decides, and Robolectric's denies.
        assertEquals(false, dart.method(channel, "canUseFullScreenIntent"))
        assertEquals(true, dart.method(channel, "openFullScreenIntentSettings"))
        assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, shadowOf(app).nextStartedActivity.action)
        assertEquals("notImplemented", dart.method(channel, "reboot"))

        // Not exempt: asks for the exemption directly.
        assertEquals(false, dart.method(channel, "isIgnoringBatteryOptimizations"))
        assertEquals(true, dart.method(channel, "openBatteryOptimizationSettings"))
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).nextStartedActivity.action)
        // Exempt: goes to the app details instead.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(true, dart.method(channel, "isIgnoringBatteryOptimizations"))
        assertEquals(true, dart.method(channel, "openBatteryOptimizationSettings"))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun notificationsAreDeliverableUnlessTheCallChannelIsBlocked() {
        val dart = Dart()
        val manager = dart.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A missing channel counts as deliverable.
        assertEquals(true, dart.method(channel, "areNotificationsDeliverable"))
        manager.createNotificationChannel(
            NotificationChannel("incoming_call_channel_id", "Calls", NotificationManager.IMPORTANCE_NONE),
        )
        assertEquals(false, dart.method(channel, "areNotificationsDeliverable"))
        manager.deleteNotificationChannel("incoming_call_channel_id")
        shadowOf(manager).setNotificationsEnabled(false)
        assertEquals(false, dart.method(channel, "areNotificationsDeliverable"))
    }
}
