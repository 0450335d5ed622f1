/*
 * Exercises the app's native services and channels the way Dart reaches them, through pigeon
 * messages under the live prefix decoded with NativeHostApiPigeonCodec. Each test sends a message
 * and checks the effect Robolectric records: a posted notification, a stopped service, a started
 * activity or a changed layer type. It also checks any callback messages sent back to Dart.
 * dart.step and dart.advance run pending main-looper work, so queued callbacks and retries happen
 * before the assertions. JUnit builds a fresh instance, and with it a fresh DartHost, for each
 * test method.
 */
package com.cybelor.live

import android.Manifest
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebView
import com.cybelor.live.bridge.EnvironmentCheckResult
import com.cybelor.live.bridge.KeepAliveHostApiImpl
import com.cybelor.live.bridge.NativeHostApiPigeonCodec
import com.cybelor.live.bridge.SystemCallState
import com.cybelor.live.bridge.SystemCallStatus
import host.DartHost
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    private val live = "dev.flutter.pigeon.com.cream.live."
    private val dart = DartHost.launch().codec(live, NativeHostApiPigeonCodec())

    /**
     * Grants go to the application's shadow, so permission checks made by the code under test see
     * them as held.
     */
    private fun grant(vararg permissions: String) = shadowOf(dart.app).grantPermissions(*permissions)

    @Test
    fun keepAliveStartIsConfirmedByTheServiceAndItsLossReported() {
        grant(Manifest.permission.POST_NOTIFICATIONS)
        // A pigeon reply is a list: [null] is a successful void answer, and an error reply carries
        // its message at index 1.
        assertEquals(listOf(null), dart.send(live + "KeepAliveHostApi.start", 7L, "Live", "On air"))
        val notification = dart.notification(KeepAliveService.NOTIF_ID)
        assertEquals("Live", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("On air", notification.extras.getString(Notification.EXTRA_TEXT))
        // Stopped from Dart: no invalidation.
        assertEquals(listOf(null), dart.send(live + "KeepAliveHostApi.stop"))
        assertNull(dart.notification(KeepAliveService.NOTIF_ID))
        val invalidated = live + "KeepAliveCallbackApi.onServiceInvalidated"
        // A stop that Dart asked for must not produce an invalidation callback.
        assertEquals(emptyList<Any>(), dart.messages(invalidated))
        // Stopped by the system while its request is active: Dart hears of it.
        dart.send(live + "KeepAliveHostApi.start", 8L, "Live", "On air")
        // Stopping the service from outside, as the system could, while request 8 is active.
        dart.app.stopService(Intent(dart.app, KeepAliveService::class.java))
        // Runs the queued main-looper work so the invalidation, carrying request id 8, is
        // delivered to Dart.
        dart.step()
        assertEquals(listOf(listOf(8L)), dart.messages(invalidated))
    }

    @Test
    fun keepAliveStartUnconfirmedFailsAfterTenSecondsAndANewStartSupersedes() {
        // No service runs here, so nothing confirms.
        val results = mutableListOf<String>()
        // Built directly, with no service running, so its timers run only as the main looper is
        // idled.
        val api = KeepAliveHostApiImpl(dart.app) {}
        api.start(1L, "Live", "On air") { results.add("1 " + it.exceptionOrNull()?.message) }
        api.start(2L, "Live", "On air") { results.add("2 " + it.exceptionOrNull()?.message) }
        // The second start settles the first one at once with a superseded failure, before any
        // time passes.
        assertEquals(listOf("1 keepalive request superseded"), results)
        // 9,999 ms is just short of the ten-second limit, so request 2 is still pending; one more
        // millisecond makes it fail.
        ShadowLooper.idleMainLooper(9_999, TimeUnit.MILLISECONDS)
        assertEquals(1, results.size)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertEquals("2 keepalive start not confirmed", results[1])
        // On that timeout the service is also asked to stop, which the shadow records as the next
        // stopped service.
        assertEquals(KeepAliveService::class.java.name, shadowOf(dart.app).nextStoppedService.component!!.className)
    }

    @Test
    fun callCameraServiceNeedsPermissionsAndAVisibleHost() {
        val start = live + "CallCameraForegroundHostApi.start"
        val invalidated = live + "CallCameraForegroundCallbackApi.onServiceInvalidated"
        // Without camera and microphone permissions the start is refused with an error reply.
        assertTrue((dart.send(start) as List<*>)[1].toString().contains("permission is not granted"))
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        assertEquals(listOf(null), dart.send(start))
        assertEquals("In a call", dart.notification(32015).extras.getString(Notification.EXTRA_TITLE))
        // Already running: answered at once.
        assertEquals(listOf(null), dart.send(start))
        dart.app.stopService(Intent(dart.app, CallCameraForegroundService::class.java))
        dart.step()
        assertEquals(listOf(null), dart.messages(invalidated))
        // A stop from Dart is no loss.
        dart.send(start)
        assertEquals(listOf(null), dart.send(live + "CallCameraForegroundHostApi.stop"))
        // The count stays at one: only the earlier outside stop was reported.
        assertEquals(1, dart.messages(invalidated).size)
        // Pausing and stopping the activity leaves no visible host, so a new start is refused.
        dart.controller.pause().stop()
        assertTrue((dart.send(start) as List<*>)[1].toString().contains("not visible"))
    }

    @Test
    fun environmentGateReportsAdbAndOpensDeveloperSettings() {
        val check = live + "EnvironmentGateHostApi.check"
        // The result is the first element of the reply; only its adb field is checked before and
        // after.
        val before = (dart.send(check) as List<*>)[0] as EnvironmentCheckResult
        assertEquals(false, before.adb)
        Settings.Global.putInt(dart.app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        // Setting the global ADB_ENABLED setting to 1 changes adb to true, and every other field
        // must stay as it was.
        assertEquals(before.copy(adb = true), (dart.send(check) as List<*>)[0])
        // Clears earlier events so the next check sees only what openDevelopmentSettings caused.
        dart.drainEvents()
        assertEquals(listOf(true), dart.send(live + "EnvironmentGateHostApi.openDevelopmentSettings"))
        assertTrue(dart.drainEvents().any { it.startsWith("activity started: " + Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS) })
    }

    @Test
    fun systemCallStateFollowsTheTelephonyListener() {
        val get = live + "SystemCallStateHostApi.getSystemCallStatus"
        // Without READ_PHONE_STATE the status is UNKNOWN with false; once it is granted it becomes
        // IDLE with true.
        assertEquals(listOf(SystemCallStatus(SystemCallState.UNKNOWN, false)), dart.send(get))
        grant(Manifest.permission.READ_PHONE_STATE)
        assertEquals(listOf(SystemCallStatus(SystemCallState.IDLE, true)), dart.send(get))
        val changed = live + "SystemCallStateCallbackApi.onSystemCallStatusChanged"
        // Robolectric calls a new listener at once, on the registering thread; only what follows counts.
        val seen = dart.messages(changed).size
        val telephony = shadowOf(dart.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING)
        // RINGING is set twice to show that a repeated state is not sent again.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING)
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        dart.step()
        // Transitions only.
        assertEquals(
            listOf(listOf(SystemCallStatus(SystemCallState.RINGING, true)), listOf(SystemCallStatus(SystemCallState.OFF_HOOK, true))),
            dart.messages(changed).drop(seen),
        )
    }

    @Test
    fun webViewGetsASoftwareLayerOnceItAppears() {
        val webview = "com.cybelor.live/webview"
        // A call without an identifier fails with a FlutterException whose code is
        // invalid_argument.
        assertEquals("invalid_argument", runCatching { dart.call(webview, "useSoftwareLayer", null) }.exceptionOrNull().let { (it as FlutterException).code })
        assertEquals(DartHost.NOT_IMPLEMENTED, dart.call(webview, "reload", mapOf("identifier" to 1)))
        dart.engine.platformViewRegistry.registerViewFactory("test/webview", object : PlatformViewFactory(null) {
            override fun create(context: Context, viewId: Int, args: Any?) = object : PlatformView {
                val webView = WebView(context)
                override fun getView() = webView
                override fun dispose() {}
            }
        })
        // Asked before the view exists: a retry finds it.
        assertNull(dart.call(webview, "useSoftwareLayer", mapOf("identifier" to 3)))
        val early = dart.engine.platformViewRegistry.createView(dart.controller.get(), "test/webview", 3, null).view
        // Advancing the looper lets a pending retry find the new view and give it a software
        // layer.
        dart.advance(20)
        assertEquals(View.LAYER_TYPE_SOFTWARE, early.layerType)
        // After 20 retries it gives up.
        dart.call(webview, "useSoftwareLayer", mapOf("identifier" to 4))
        // After 500 ms the retries for view 4 are used up, so the view created afterwards keeps
        // LAYER_TYPE_NONE.
        dart.advance(500)
        val late = dart.engine.platformViewRegistry.createView(dart.controller.get(), "test/webview", 4, null).view
        dart.advance(100)
        assertEquals(View.LAYER_TYPE_NONE, late.layerType)
    }
}
