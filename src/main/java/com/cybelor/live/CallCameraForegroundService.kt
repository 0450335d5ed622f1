/*
 * A started service that moves itself to the foreground with camera and microphone types while a
 * call uses them. onStartCommand checks both permissions and posts the notification through a path
 * chosen by API level. It reports the outcome to CallCameraForegroundStartRegistry as fail or
 * succeed, and it stops the start it was handling if that start failed. onDestroy removes the
 * notification and cancels the registry entry. START_NOT_STICKY means the system does not recreate
 * the service after killing it.
 */
package com.cybelor.live

import android.Manifest
import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.cybelor.live.notification.CreamNotificationFactory

class CallCameraForegroundService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Checking before any startForeground call lets a missing permission be reported with a clear
    // reason. Recent Android versions reject camera or microphone foreground types without those
    // permissions.
    if (!hasCameraAndMicPermission(this)) {
      CallCameraForegroundStartRegistry.fail(
        IllegalStateException("Camera or microphone permission is not granted"),
      )
      // stopSelfResult stops the service only if startId is the latest start, so a newer pending
      // start is not cut short.
      stopSelfResult(startId)
      return START_NOT_STICKY
    }

    val foregroundResult = runCatching {
      val notification: Notification = CreamNotificationFactory.callCameraForeground(this)
      val serviceType = foregroundServiceType()
      // There are three branches by SDK level: 34 and above, 29 to 33, and below 29. The lowest
      // uses the two-argument startForeground with no type.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, serviceType)
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        startForeground(NOTIFICATION_ID, notification, serviceType)
      } else {
        startForeground(NOTIFICATION_ID, notification)
      }
      // Reached only if the foreground step did not throw. Any exception goes to onFailure below
      // instead.
      CallCameraForegroundStartRegistry.succeed()
    }
    foregroundResult.onFailure { error ->
      CallCameraForegroundStartRegistry.fail(error)
      stopSelfResult(startId)
    }
    return START_NOT_STICKY
  }

  override fun onDestroy() {
    // Wrapped so that a failure while removing the notification still lets the registry be
    // cancelled and super.onDestroy run.
    runCatching { stopForeground(STOP_FOREGROUND_REMOVE) }
    CallCameraForegroundStartRegistry.cancel()
    // Tells the registry's invalidation listener, unless a stop from Dart came first.
    CallCameraForegroundStartRegistry.markStopped(true)
    super.onDestroy()
  }

  private fun foregroundServiceType(): Int =
    if (Build.VERSION.SDK_INT >= 30) {
      ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or
        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
    } else {
      0
    }

  companion object {
    private const val NOTIFICATION_ID = 32015

    // In the companion, with a context: the host API and the call notification check it too.
    fun hasCameraAndMicPermission(context: Context): Boolean =
      ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    fun intent(context: Context): Intent =
      Intent(context, CallCameraForegroundService::class.java)
  }
}
