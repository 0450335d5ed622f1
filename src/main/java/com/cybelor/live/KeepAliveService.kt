/*
 * Keeps an ongoing notification in the foreground so the process stays up, and ends the process
 * when its task is removed. onCreate and onStartCommand both try to enter the foreground, and
 * foregroundStarted records success. Once it is set, later starts only refresh the notification
 * text from the title and content extras. Every exit path goes through stopKeepAlive: ACTION_STOP,
 * timeout, task removal and destruction. That method leaves the foreground at most once per
 * successful start.
 */
package com.cybelor.live

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.cybelor.live.notification.CreamNotificationFactory
import com.cybelor.live.notification.CreamNotificationPublisher
import kotlin.system.exitProcess

class KeepAliveService : Service() {
    private var foregroundStarted = false
    // The start request of KeepAliveHostApiImpl this service answers; -1 when none.
    private var requestId = -1
    override fun onCreate() {
        super.onCreate()

        // If entering the foreground fails here, the service stops at once and foregroundStarted
        // stays false.
        if (!startForegroundSafely(title = null, content = null)) {
            stopSelf()
            return
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) {
            stopKeepAlive()
            stopSelfResult(startId)
            return START_NOT_STICKY
        }
        val title = intent?.getStringExtra(EXTRA_TITLE)
        val content = intent?.getStringExtra(EXTRA_CONTENT)
        requestId = intent?.getIntExtra(EXTRA_REQUEST_ID, -1) ?: -1

        // foregroundStarted skips a second startForeground call when onCreate already succeeded.
        // If onCreate failed, this tries again with the intent's title and content.
        if (!foregroundStarted && !startForegroundSafely(title, content)) {
            stopSelfResult(startId)
            return START_NOT_STICKY
        }

        // refresh permanent notification content
        CreamNotificationPublisher.notifyIfPermissionGranted(
            this,
            NOTIF_ID,
            null,
            CreamNotificationFactory.keepAlive(this, title, content),
        )
        // Confirms the start; without this the host API fails it after 10 s and stops the service.
        KeepAliveBridge.INSTANCE.onServiceActive(requestId)

        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
      // Killing the process ends everything running in it, so swiping the task away leaves no work
      // of this app running.
      stopKeepAlive()
      stopSelf()
      android.os.Process.killProcess(android.os.Process.myPid())
      exitProcess(0)
    }

    override fun onDestroy() {
        stopKeepAlive()
        super.onDestroy()
    }

    /**
     * Called when a time-limited foreground service type runs past its allowed duration. The
     * service leaves the foreground and stops this start.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        stopKeepAlive()
        stopSelfResult(startId)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun startForegroundSafely(title: String?, content: String?): Boolean =
        runCatching {
            startForeground(
                NOTIF_ID,
                CreamNotificationFactory.keepAlive(this, title, content),
            )
            foregroundStarted = true
        }.isSuccess

    private fun stopKeepAlive() {
        // The guard makes repeated calls do nothing, since onTaskRemoved, onDestroy and onTimeout
        // may all reach this for one service.
        if (!foregroundStarted) {
            return
        }

        runCatching { stopForeground(STOP_FOREGROUND_REMOVE) }
        foregroundStarted = false
        // Dart hears of the loss only while its request is still active, not after its own stop.
        if (KeepAliveBridge.INSTANCE.isRequestActive(requestId)) {
            KeepAliveBridge.INSTANCE.onServiceInvalidated(requestId)
        }
    }

    companion object {
        const val NOTIF_ID = 888
        const val CHANNEL_ID = "my_foreground"
        const val ACTION_START = "com.cybelor.live.keepalive.START"
        const val ACTION_STOP = "com.cybelor.live.keepalive.STOP"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_REQUEST_ID = "request_id"
    }
}
