/*
 * Shows, updates and cancels one incoming-call notification for the host activity, and turns its
 * accept and decline taps into callback calls. All state describes the single active call:
 * currentPayload holds the call being shown, and its roomId gates every update, cancel and tap.
 * Each show rebuilds three activity PendingIntents and remembers them so a cancel or a room change
 * can revoke them. Avatars are decoded on a background thread and only applied if the same call
 * and avatar are still current when the result is posted back to the main thread.
 */
package com.cybelor.live.bridge

import android.app.Activity
import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.cybelor.live.CallCameraForegroundService
import com.cybelor.live.MainActivity
import com.cybelor.live.notification.CreamIncomingCallPayload
import com.cybelor.live.notification.CreamNotificationFactory
import com.cybelor.live.notification.CreamNotificationPayloads
import com.cybelor.live.notification.CreamNotificationPublisher
import java.io.File
import java.util.concurrent.Executors
import kotlin.math.min

class CallNotificationHostApiImpl(private val activity: Activity) : CallNotificationHostApi {

    companion object {
        /**
         * NOTIF_ID is the one notification slot all calls share, so showing a new call replaces
         * the old one. The request codes keep the three PendingIntents apart from each other.
         */
        private const val NOTIF_ID = 17201
        private const val REQ_FULL_SCREEN = 17201
        private const val REQ_ACCEPT = 17202
        private const val REQ_DECLINE = 17203
        /**
         * Target edge length in pixels used to choose the decode sample size for avatars.
         */
        private const val AVATAR_MAX_SIZE = 128
    }

    data class NotificationPayload(
        val roomId: String,
        val userName: String,
        val userAvatar: String?,
        val textIncomingCall: String,
        val textAccept: String,
        val textDecline: String,
        val allowReject: Boolean,
    )

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Null whenever no call notification is shown; set by showCallNotification and cleared by
     * cancelCallNotification.
     */
    private var currentPayload: NotificationPayload? = null
    private val activePendingIntents = mutableListOf<PendingIntent>()
    /**
     * A single thread runs avatar decodes one at a time, in the order they were requested.
     */
    private val avatarExecutor = Executors.newSingleThreadExecutor()

    /**
     * FLAG_UPDATE_CURRENT means a rebuild with the same request code and an equal intent reuses
     * the existing PendingIntent and only replaces its extras.
     */
    private fun buildPI(requestCode: Int, intent: Intent) = PendingIntent.getActivity(
        activity,
        requestCode,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )

    private fun cancelActivePendingIntents() {
        for (pi in activePendingIntents) {
            runCatching { pi.cancel() }
        }
        activePendingIntents.clear()
    }

    /**
     * The lock-screen flags exist only from API 27, so on older devices both toggles do nothing.
     */
    private fun disableLockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(false)
            activity.setTurnScreenOn(false)
        }
    }

    private fun enableLockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
        }
    }

    override fun showCallNotification(
        roomId: String,
        userName: String,
        textIncomingCall: String,
        textAccept: String,
        textDecline: String,
        allowReject: Boolean,
    ) {
        // PendingIntents from a different room are revoked before the new call is shown. On the
        // first call currentPayload is null, so this branch runs on an empty list.
        if (currentPayload?.roomId != roomId) {
            cancelActivePendingIntents()
        }

        enableLockScreen()

        // The avatar is reset to null here. A decode still pending for the same room then fails
        // its avatar check and is dropped.
        val payload = NotificationPayload(
            roomId = roomId,
            userName = CreamNotificationPayloads.nonBlank(userName, "Cream"),
            userAvatar = null,
            textIncomingCall = CreamNotificationPayloads.nonBlank(textIncomingCall, "Incoming call"),
            textAccept = CreamNotificationPayloads.nonBlank(textAccept, "Accept"),
            textDecline = CreamNotificationPayloads.nonBlank(textDecline, "Decline"),
            allowReject = allowReject,
        )
        currentPayload = payload

        showNotification(payload, null)
    }

    /**
     * Ignored unless a call for this roomId is currently shown.
     */
    override fun updateUserDetail(roomId: String, userName: String, userAvatar: String?) {
        val oldPayload = currentPayload
        if (oldPayload == null || oldPayload.roomId != roomId) return

        val payload = oldPayload.copy(
            userName = if (userName.isNullOrBlank()) {
                CreamNotificationPayloads.nonBlank(oldPayload.userName, "Cream")
            } else {
                CreamNotificationPayloads.nonBlank(userName, "Cream")
            },
            userAvatar = userAvatar,
        )
        currentPayload = payload

        // The notification is shown at once without an icon; the icon follows once the decode
        // below finishes.
        showNotification(payload, null)

        // Decode the avatar off the main thread, then refresh the notification if it still shows the same call
        if (!payload.userAvatar.isNullOrEmpty()) {
            avatarExecutor.execute {
                val avatarIcon = loadAvatarIcon(payload.userAvatar)
                mainHandler.post {
                    val latestPayload = currentPayload
                    if (latestPayload != null && latestPayload.roomId == payload.roomId && latestPayload.userAvatar == payload.userAvatar) {
                        showNotification(latestPayload, avatarIcon)
                    }
                }
            }
        }
    }

    override fun cancelCallNotification(roomId: String) {
        // Only the call currently shown can be cancelled; a stale roomId does nothing.
        if (currentPayload?.roomId != roomId) return
        cancelActivePendingIntents()
        CreamNotificationPublisher.cancel(activity, NOTIF_ID, null)
        // Clearing the payload also makes any avatar decode still in flight discard its result.
        currentPayload = null
        disableLockScreen()
    }

    private fun showNotification(payload: NotificationPayload, avatarIcon: Icon?) {
        val callId = payload.roomId
        val callUri = Uri.parse("cream://call/${Uri.encode(callId)}")

        val openAppIntent = Intent(activity, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            data = callUri
            putExtra("call_id", callId)
        }
        val openAppPI = buildPI(REQ_FULL_SCREEN, openAppIntent)

        val acceptIntent = Intent(activity, MainActivity::class.java).apply {
            action = "com.cybelor.live.CALL_ACCEPT"
            data = callUri
            putExtra("call_id", callId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val acceptPI = buildPI(REQ_ACCEPT, acceptIntent)

        val declineIntent = Intent(activity, MainActivity::class.java).apply {
            action = "com.cybelor.live.CALL_DECLINE"
            data = callUri
            putExtra("call_id", callId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val declinePI = buildPI(REQ_DECLINE, declineIntent)

        // The old intents are dropped from the list without being cancelled. Equal intents with
        // the same request codes are updated in place rather than duplicated.
        activePendingIntents.clear()
        activePendingIntents.add(openAppPI)
        activePendingIntents.add(acceptPI)
        activePendingIntents.add(declinePI)

        val title = if (payload.userName.isNullOrBlank()) "Cream" else CreamNotificationPayloads.nonBlank(payload.userName, "Cream")
        val notification = CreamNotificationFactory.incomingCall(
            activity,
            CreamIncomingCallPayload(
                callId,
                title,
                avatarIcon,
                CreamNotificationPayloads.nonBlank(payload.textIncomingCall, "Incoming call"),
                CreamNotificationPayloads.nonBlank(payload.textAccept, "Accept"),
                CreamNotificationPayloads.nonBlank(payload.textDecline, "Decline"),
            ),
            acceptPI,
            declinePI,
            openAppPI,
            payload.allowReject,
        )

        CreamNotificationPublisher.notifyIfPermissionGranted(activity, NOTIF_ID, null, notification)
    }

    private fun loadAvatarIcon(avatarPath: String?): Icon? {
        // A missing path, missing file, failed decode or any exception yields null, and the
        // notification stays without an icon.
        if (avatarPath.isNullOrEmpty()) return null
        val file = File(avatarPath)
        if (!file.exists()) return null

        return try {
            val options = android.graphics.BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // The first pass reads only the dimensions. If the file cannot be decoded they come
            // back negative, so no sampling is applied and the second decode returns null.
            android.graphics.BitmapFactory.decodeFile(avatarPath, options)

            val width = options.outWidth
            val height = options.outHeight
            val minSize = min(width, height)

            options.inJustDecodeBounds = false
            if (minSize > AVATAR_MAX_SIZE) {
                // For example, 500x400 gives 400 / 128 = 3; the decoder may round this down to a
                // power of two, giving 2.
                options.inSampleSize = minSize / AVATAR_MAX_SIZE
            }

            val bitmap = android.graphics.BitmapFactory.decodeFile(avatarPath, options) ?: return null
            val circleBitmap = toCircleBitmap(bitmap)
            // The source bitmap can be recycled because the circle was drawn into a separate
            // bitmap.
            bitmap.recycle()

            Icon.createWithBitmap(circleBitmap)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns a square of the shorter side. Because the source rect starts at 0,0, a 200x100 image
     * keeps its left 100x100 part.
     */
    private fun toCircleBitmap(bitmap: Bitmap): Bitmap {
        val size = min(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val rect = Rect(0, 0, size, size)

        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)

        // SRC_IN keeps the bitmap's pixels only where the opaque circle was drawn and leaves the
        // corners transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }

    fun handleActionIntent(intent: Intent?, callback: CallNotificationCallbackApi?) {
        if (intent == null) return
        val callId = intent.getStringExtra("call_id") ?: return
        // Taps for a call that is no longer current are ignored.
        if (currentPayload?.roomId != callId) return

        // The notification is cancelled before dispatching, which clears currentPayload, so the
        // callbacks below use the local callId. An intent with no matching action, such as the
        // open-app one, only cancels.
        cancelCallNotification(callId)

        when (intent.action) {
            "com.cybelor.live.CALL_ACCEPT" -> {
                val kgm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.getSystemService(KeyguardManager::class.java)
                } else {
                    null
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && kgm != null && kgm.isKeyguardLocked) {
                    // On a locked device without camera and mic permission, accepting waits until
                    // the keyguard is dismissed; if dismissal fails or is cancelled, onAcceptCall
                    // is never called.
                    if (!CallCameraForegroundService.hasCameraAndMicPermission(activity)) {
                        kgm.requestDismissKeyguard(activity, object : KeyguardManager.KeyguardDismissCallback() {
                            override fun onDismissSucceeded() {
                                callback?.onAcceptCall(callId) { }
                            }
                        })
                        return
                    }
                }
                callback?.onAcceptCall(callId) { }
            }
            "com.cybelor.live.CALL_DECLINE" -> {
                callback?.onDeclineCall(callId) { }
            }
        }
    }
}
