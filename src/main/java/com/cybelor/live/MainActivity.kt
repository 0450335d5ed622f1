/*
 * Hosts the Flutter engine and connects Android features to Dart over one binary messenger. Three
 * method channels answer device, FCM-token and WebView requests inline, and host APIs for
 * keep-alive, camera foreground, call notifications, environment gate, system call state and
 * native notifications are registered with setUp, while the callback APIs let native code call
 * into Dart. Host implementations that need cleanup are kept in fields so onDestroy can detach or
 * dispose them. Launch and later intents go both to the call-notification host and to the
 * notification-tap callback. The settings helpers try a specific screen, fall back to broader ones
 * and report with a Boolean whether any activity started.
 */
package com.cybelor.live

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import com.cybelor.live.bridge.CallCameraForegroundCallbackApi
import com.cybelor.live.bridge.CallCameraForegroundHostApi
import com.cybelor.live.bridge.CallCameraForegroundHostApiImpl
import com.cybelor.live.bridge.CallNotificationCallbackApi
import com.cybelor.live.bridge.CallNotificationHostApi
import com.cybelor.live.bridge.CallNotificationHostApiImpl
import com.cybelor.live.bridge.EnvironmentGateHostApi
import com.cybelor.live.bridge.EnvironmentGateHostApiImpl
import com.cybelor.live.bridge.KeepAliveCallbackApi
import com.cybelor.live.bridge.KeepAliveHostApi
import com.cybelor.live.bridge.KeepAliveHostApiImpl
import com.cybelor.live.bridge.NativeNotificationHostApiImpl
import com.cybelor.live.bridge.SystemCallStateCallbackApi
import com.cybelor.live.bridge.SystemCallStateHostApi
import com.cybelor.live.bridge.SystemCallStateHostApiImpl
import com.cybelor.live.bridge.notification.NativeNotificationCallbackApi
import com.cybelor.live.bridge.notification.NativeNotificationHostApi
import com.cybelor.live.fcm.FcmTokenStore
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.webviewflutter.WebViewFlutterAndroidExternalApi
import kotlin.system.exitProcess

class MainActivity : FlutterActivity() {
    /**
     * All of these fields are null until configureFlutterEngine runs and are nulled again in
     * onDestroy, so the intent handlers below do nothing while the fields are unset.
     */
    private var keepAliveHostApi: KeepAliveHostApiImpl? = null
    private var keepAliveCallbackApi: KeepAliveCallbackApi? = null
    private var cameraForegroundHostApi: CallCameraForegroundHostApiImpl? = null
    private var cameraForegroundCallbackApi: CallCameraForegroundCallbackApi? = null
    private var callNotificationHostApi: CallNotificationHostApiImpl? = null
    private var callbackApi: CallNotificationCallbackApi? = null
    private var systemCallStateHostApi: SystemCallStateHostApiImpl? = null
    private var notificationCallbackApi: NativeNotificationCallbackApi? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // Each branch replies synchronously with the helper's result; unknown method names get
        // notImplemented, which Dart sees as a missing plugin implementation.
        MethodChannel(messenger, "com.cybelor.live/device").setMethodCallHandler { call, result ->
            when (call.method) {
                "openBatteryOptimizationSettings" -> result.success(openBatteryOptimizationSettings())
                "isIgnoringBatteryOptimizations" -> result.success(isIgnoringBatteryOptimizations())
                "getAndroidSdkInt" -> result.success(Build.VERSION.SDK_INT)
                "getPreferredAbi" -> result.success(getPreferredAbi())
                "areNotificationsDeliverable" -> result.success(areNotificationsDeliverable())
                "canUseFullScreenIntent" -> result.success(canUseFullScreenIntent())
                "openFullScreenIntentSettings" -> result.success(openFullScreenIntentSettings())
                else -> result.notImplemented()
            }
        }

        MethodChannel(messenger, "com.cybelor.live/fcm").setMethodCallHandler { call, result ->
            when (call.method) {
                "getPendingToken" -> result.success(FcmTokenStore.get(applicationContext))
                "clearPendingToken" -> {
                    // The token argument is passed on exactly as received, so clear gets null when
                    // Dart omits it.
                    FcmTokenStore.clear(applicationContext, call.argument("token"))
                    result.success(null)
                }

                else -> result.notImplemented()
            }
        }

        MethodChannel(messenger, "com.cybelor.live/webview").setMethodCallHandler { call, result ->
            val webViewId = (call.argument<Number>("identifier"))?.toLong()
            if (call.method != "useSoftwareLayer") {
                result.notImplemented()
                return@setMethodCallHandler
            }
            if (webViewId == null) {
                result.error("invalid_argument", "identifier is required", null)
                return@setMethodCallHandler
            }
            // Success is returned right away, before the layer is set, so Dart cannot tell whether
            // the WebView was ever found.
            applySoftwareLayer(flutterEngine, webViewId, 0)
            result.success(null)
        }

        val keepAliveCallback = KeepAliveCallbackApi(messenger)
        keepAliveCallbackApi = keepAliveCallback
        // Each invalidation reported by the host is forwarded to Dart with its value converted by
        // toLong, and Dart's reply is ignored.
        val keepAliveHost = KeepAliveHostApiImpl(applicationContext) {
            keepAliveCallback.onServiceInvalidated(it.toLong()) {}
        }
        keepAliveHostApi = keepAliveHost
        KeepAliveHostApi.setUp(messenger, keepAliveHost)
        val cameraForegroundCallback = CallCameraForegroundCallbackApi(messenger)
        cameraForegroundCallbackApi = cameraForegroundCallback
        val cameraForegroundHost = CallCameraForegroundHostApiImpl(
            applicationContext,
            {
                // This is read on every call, so the host sees whether the activity is currently
                // at least STARTED, not its state at setup time.
                lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            },
            {
                cameraForegroundCallback.onServiceInvalidated {}
            },
        )
        cameraForegroundHostApi = cameraForegroundHost
        CallCameraForegroundHostApi.setUp(messenger, cameraForegroundHost)
        // Unlike the keep-alive and camera hosts, this host is given the activity itself rather
        // than the application context.
        val callNotificationHost = CallNotificationHostApiImpl(this)
        callNotificationHostApi = callNotificationHost
        CallNotificationHostApi.setUp(messenger, callNotificationHost)
        callbackApi = CallNotificationCallbackApi(messenger)
        EnvironmentGateHostApi.setUp(messenger, EnvironmentGateHostApiImpl(applicationContext))
        val systemCallStateHost = SystemCallStateHostApiImpl(
            applicationContext,
            SystemCallStateCallbackApi(messenger),
        )
        systemCallStateHostApi = systemCallStateHost
        SystemCallStateHostApi.setUp(messenger, systemCallStateHost)
        NativeNotificationHostApi.setUp(messenger, NativeNotificationHostApiImpl(this))
        notificationCallbackApi = NativeNotificationCallbackApi(messenger)
        // Handling the launch intent here, after the fields are set, makes sure the call host and
        // tap callback exist to receive it.
        handleCallActionIntent(intent)
        handleNotificationPayload(intent)
    }

    /**
     * Hosts are detached or disposed before their fields are nulled, and the keep-alive service is
     * stopped before super.onDestroy and before the process is ended.
     */
    override fun onDestroy() {
        cameraForegroundHostApi?.detach()
        cameraForegroundHostApi = null
        cameraForegroundCallbackApi = null
        callNotificationHostApi = null
        keepAliveHostApi?.detach()
        keepAliveHostApi = null
        keepAliveCallbackApi = null
        systemCallStateHostApi?.dispose()
        systemCallStateHostApi = null
        stopService(Intent(this, KeepAliveService::class.java))
        super.onDestroy()
        // Terminate the whole process once the activity is gone.
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleCallActionIntent(intent)
        handleNotificationPayload(intent)
    }

    private fun handleCallActionIntent(intent: Intent) {
        callNotificationHostApi?.handleActionIntent(intent, callbackApi)
    }

    private fun handleNotificationPayload(intent: Intent?) {
        // Returns early when there is no intent or no string "payload" extra; the tap callback's
        // reply is ignored.
        val payload = intent?.getStringExtra("payload") ?: return
        notificationCallbackApi?.onNotificationTapped(payload) {}
    }

    /**
     * Tries up to three screens in order: the direct exemption request, only when the app is not
     * already exempt, then app details, then the general optimization list. For example, an app
     * that is already exempt skips the request and returns true once app details opens; false
     * means all the attempts threw.
     */
    private fun openBatteryOptimizationSettings(): Boolean {
        if (!isIgnoringBatteryOptimizations()) {
            val direct = Intent(
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:$packageName"),
            )
            if (tryStartSettingsIntent(direct)) return true
        }

        if (openAppDetailsSettings()) return true

        val fallback = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        if (tryStartSettingsIntent(fallback)) return true

        return false
    }

    private fun openAppDetailsSettings(): Boolean {
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.parse("package:$packageName")
        }
        return tryStartSettingsIntent(details)
    }

    private fun tryStartSettingsIntent(intent: Intent): Boolean {
        return try {
            // Any exception, such as ActivityNotFoundException when no activity handles the
            // action, counts as failure so the caller can try its next fallback.
            startActivity(intent)
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun isIgnoringBatteryOptimizations(): Boolean {
        // A missing PowerManager is treated as already exempt, so the direct request is skipped.
        val powerManager = getSystemService(PowerManager::class.java) ?: return true
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    private fun getPreferredAbi(): String {
        // The first supported ABI is the device's preferred one; an empty list gives an empty
        // string.
        return Build.SUPPORTED_ABIS.firstOrNull().orEmpty()
    }

    private fun areNotificationsDeliverable(): Boolean {
        // The app-wide switch comes first; when it is off, no channel setting matters.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return false
        }
        // Below API 26 there are no notification channels, so the app-wide switch decides alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }
        val manager = getSystemService(NotificationManager::class.java) ?: return true
        // A missing manager or channel counts as deliverable; only a channel the user has set to
        // IMPORTANCE_NONE gives false.
        val channel = manager.getNotificationChannel("incoming_call_channel_id") ?: return true
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    private fun canUseFullScreenIntent(): Boolean {
        // Before API 34, full-screen intent access cannot be revoked by the user, so this reports
        // true without asking the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return true
        }
        val manager = getSystemService(NotificationManager::class.java) ?: return true
        return manager.canUseFullScreenIntent()
    }

    private fun openFullScreenIntentSettings(): Boolean {
        // On API 34 and later the dedicated full-screen intent screen is tried first; on older
        // versions, or when that screen fails to start, app details is opened instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT).apply {
                data = Uri.parse("package:$packageName")
            }
            if (tryStartSettingsIntent(intent)) {
                return true
            }
        }
        return openAppDetailsSettings()
    }

    // The WebView may not be registered yet; retry every 20 ms, up to 20 times.
    private fun applySoftwareLayer(flutterEngine: FlutterEngine, webViewId: Long, attempt: Int) {
        // Returns null while the plugin has no WebView registered under this identifier.
        val webView = WebViewFlutterAndroidExternalApi.getWebView(flutterEngine, webViewId)
        if (webView != null) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            return
        }
        // Attempts run from 0 to 20, so a WebView that never appears is looked up 21 times over
        // about 400 ms (20 delays of 20 ms) before the code gives up without error.
        if (attempt >= 20) {
            return
        }
        // Each retry posts to the main looper, so the lookup and setLayerType run on the UI
        // thread, and the engine stays captured until the retries end.
        Handler(Looper.getMainLooper()).postDelayed({
            applySoftwareLayer(flutterEngine, webViewId, attempt + 1)
        }, 20)
    }
}
