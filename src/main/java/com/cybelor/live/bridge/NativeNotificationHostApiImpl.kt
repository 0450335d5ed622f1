/*
 * Shows and cancels notifications requested through the NativeNotificationHostApi bridge, keeping
 * all map and counter state on the main thread. Each show request gets a fresh version for its
 * id-and-tag key and is queued. The queue is flushed as one batch 120 ms after the last enqueue,
 * so quick repeats for one key collapse into the latest. On an avatar cache miss, a single
 * background thread decodes the icon into a circle and, if the version still matches, queues the
 * same notification again with the bitmap. Cancels drop the key's pending entry and version, so
 * queued or in-flight work for it is discarded.
 */
package com.cybelor.live.bridge

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.cybelor.live.MainActivity
import com.cybelor.live.bridge.notification.NativeChannelType
import com.cybelor.live.bridge.notification.NativeNotificationData
import com.cybelor.live.bridge.notification.NativeNotificationHostApi
import com.cybelor.live.notification.CreamNormalNotificationPayload
import com.cybelor.live.notification.CreamNotificationFactory
import com.cybelor.live.notification.CreamNotificationPayloads
import com.cybelor.live.notification.CreamNotificationPublisher
import java.io.File
import java.util.concurrent.Executors

class NativeNotificationHostApiImpl(private val activity: Activity) : NativeNotificationHostApi {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val avatarExecutor = Executors.newSingleThreadExecutor()
    /**
     * Holds the latest queued request per key; a second enqueue for the same key replaces the
     * first, so a flush shows at most one notification per key.
     */
    private val pendingNotifications = LinkedHashMap<String, PendingNotification>()
    /**
     * Holds the current version per key; any queued or async work carrying a different version, or
     * whose key is absent, is treated as stale.
     */
    private val notificationVersions = LinkedHashMap<String, Long>()
    /**
     * The third constructor argument makes this map ordered by access, so removeEldestEntry evicts
     * the least recently used avatar once there are more than 32 entries.
     */
    private val avatarCache =
        object : LinkedHashMap<String, Bitmap>(AVATAR_CACHE_MAX_SIZE, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Bitmap>?): Boolean =
                size > AVATAR_CACHE_MAX_SIZE
        }
    /**
     * Holds the last shortcut signature pushed for each sender id; entries are never removed here.
     */
    private val shortcutCache = LinkedHashMap<String, String>()
    private var nextVersion = 0L
    private val context: Context get() = activity.applicationContext
    /**
     * A single Runnable instance is kept so that removeCallbacks can find and cancel the
     * previously scheduled flush.
     */
    private val flushRunnable = Runnable { flushNow() }

    /**
     * The key is built from the raw id, while show requests key on the stable id derived in
     * showCustomNotification.
     */
    override fun cancel(id: Long, tag: String?) {
        val safeTag = CreamNotificationPayloads.safeTag(tag)
        val key = notificationKey(id.toInt(), safeTag)
        mainHandler.post { cancelOne(key, id, safeTag) }
    }

    override fun cancelAll() {
        mainHandler.post { cancelAllNow() }
    }

    override fun showCustomNotification(data: NativeNotificationData) {
        val normalizedSenderId = CreamNotificationPayloads.safeSenderId(data.senderId)
        // The stable id serves as the PendingIntent request code, the notification id and part of
        // the key; the sender id is preferred over the title as its seed.
        val stableId = CreamNotificationPayloads.stableNotificationId(
            data.id.toInt(),
            normalizedSenderId ?: data.title,
        )
        val intent =
            Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("payload", data.payload)
            }
        // FLAG_UPDATE_CURRENT makes a repeat with the same request code carry the newest payload
        // extra instead of the old one.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                stableId,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )

        mainHandler.post {
            val safeTag = CreamNotificationPayloads.safeTag(data.tag)
            val key = notificationKey(stableId, safeTag)
            // Each request gets a new version so that older pending or async work for the same key is dropped.
            val version = ++nextVersion
            notificationVersions[key] = version

            // Only a cache hit is used right away; on a miss the notification is first queued
            // without an avatar.
            val cachedBitmap =
                data.localIconPath?.let { path ->
                    avatarCache[path]
                }
            enqueueNotification(
                PendingNotification(
                    data = data,
                    stableId = stableId,
                    normalizedSenderId = normalizedSenderId,
                    intent = intent,
                    pendingIntent = pendingIntent,
                    avatarBitmap = cachedBitmap,
                    version = version,
                ),
            )

            // If the decode finishes within the flush delay, its enqueue replaces the avatar-less
            // entry and restarts the timer, so only the version with the avatar is shown.
            if (cachedBitmap == null) {
                loadAvatarBitmapAsync(
                    data = data,
                    stableId = stableId,
                    normalizedSenderId = normalizedSenderId,
                    intent = intent,
                    pendingIntent = pendingIntent,
                    key = key,
                    version = version,
                )
            }
        }
    }

    /**
     * Removing the version also makes any in-flight avatar load for this key fail its version
     * check.
     */
    private fun cancelOne(key: String, id: Long, tag: String?) {
        pendingNotifications.remove(key)
        notificationVersions.remove(key)
        CreamNotificationPublisher.cancel(context, id.toInt(), tag)
    }

    private fun cancelAllNow() {
        pendingNotifications.clear()
        notificationVersions.clear()
        CreamNotificationPublisher.cancelAll(context)
    }

    /**
     * Debounces flushing: each enqueue restarts the 120 ms timer. For example, requests at 0 ms
     * and 100 ms for different keys are both shown at 220 ms.
     */
    private fun enqueueNotification(notification: PendingNotification) {
        val safeTag = CreamNotificationPayloads.safeTag(notification.data.tag)
        pendingNotifications[notificationKey(notification.stableId, safeTag)] = notification
        mainHandler.removeCallbacks(flushRunnable)
        mainHandler.postDelayed(flushRunnable, NOTIFICATION_FLUSH_DELAY_MS)
    }

    private fun flushNow() {
        flushPendingNotifications()
    }

    /**
     * The queue is copied and cleared before showing, so anything enqueued during showing waits
     * for the next flush.
     */
    private fun flushPendingNotifications() {
        val notifications = pendingNotifications.values.toList()
        pendingNotifications.clear()
        notifications.forEach(::showNotification)
    }

    private fun isShortcutRateLimitingActive(): Boolean {
        // ShortcutManager exists only from API 25; a missing service or a thrown exception counts
        // as not rate limited.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return false
        val manager = context.getSystemService(ShortcutManager::class.java) ?: return false
        return runCatching { manager.isRateLimitingActive }.getOrDefault(false)
    }

    data class PendingNotification(
        val data: NativeNotificationData,
        val stableId: Int,
        val normalizedSenderId: String?,
        val intent: Intent,
        val pendingIntent: PendingIntent,
        val avatarBitmap: Bitmap?,
        val version: Long,
    )

    private fun loadAvatarBitmapAsync(
        data: NativeNotificationData,
        stableId: Int,
        normalizedSenderId: String?,
        intent: Intent,
        pendingIntent: PendingIntent,
        key: String,
        version: Long,
    ) {
        val iconPath = data.localIconPath
        /**
         * With no icon path no load runs, and a failed decode also ends quietly, so the
         * notification stays without an avatar.
         */
        if (iconPath.isNullOrEmpty()) return
        avatarExecutor.execute {
            val bitmap = loadAvatarIcon(iconPath) ?: return@execute
            mainHandler.post {
                val currentVersion = notificationVersions[key]
                // A newer request or a cancel changes or removes the version; the bitmap is then
                // dropped without being cached.
                if (currentVersion != version) return@post
                avatarCache[iconPath] = bitmap
                enqueueNotification(
                    PendingNotification(
                        data = data,
                        stableId = stableId,
                        normalizedSenderId = normalizedSenderId,
                        intent = intent,
                        pendingIntent = pendingIntent,
                        avatarBitmap = bitmap,
                        version = version,
                    ),
                )
            }
        }
    }

    private fun loadAvatarIcon(path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        if (!file.exists()) return null

        // Decodes twice: first bounds only, then with sampling. For a 1000x800 image the shortest
        // side is 800, giving inSampleSize 800 / 128 = 6; BitmapFactory rounds this down to a
        // power of two, 4, which yields 250x200.
        return try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, options)

            val minDimension = minOf(options.outWidth, options.outHeight)
            options.inJustDecodeBounds = false
            if (minDimension > AVATAR_MAX_SIZE) {
                options.inSampleSize = minDimension / AVATAR_MAX_SIZE
            }

            val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
            // The circle is drawn into a new bitmap, so the sampled source can be recycled.
            toCircleBitmap(bitmap).also { bitmap.recycle() }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * A null tag and an empty tag give the same key; for example, id 7 becomes "7:".
     */
    private fun notificationKey(id: Int, tag: String?): String =
        "$id:${tag.orEmpty()}"

    /**
     * Returns true only when the title, icon path or avatar presence changed since the last push
     * for this sender. While rate limiting is active it returns false without recording, so a
     * later call can retry.
     */
    private fun shouldUpdateShortcut(
        senderId: String,
        title: String,
        localIconPath: String?,
        avatarBitmap: Bitmap?,
    ): Boolean {
        val signature = "$title:${localIconPath.orEmpty()}:${avatarBitmap != null}"
        if (shortcutCache[senderId] == signature) return false
        if (isShortcutRateLimitingActive()) return false
        shortcutCache[senderId] = signature
        return true
    }

    private fun showNotification(notification: PendingNotification) {
        val data = notification.data
        val stableId = notification.stableId
        val normalizedSenderId = notification.normalizedSenderId
        val intent = notification.intent
        val pendingIntent = notification.pendingIntent
        val avatarBitmap = notification.avatarBitmap
        val key = notificationKey(stableId, CreamNotificationPayloads.safeTag(data.tag))
        // Drops entries whose version was superseded or removed after they were queued.
        if (notificationVersions[key] != notification.version) return
        showNotificationNow(
            data = data,
            stableId = stableId,
            normalizedSenderId = normalizedSenderId,
            intent = intent,
            pendingIntent = pendingIntent,
            avatarBitmap = avatarBitmap,
        )
    }

    private fun showNotificationNow(
        data: NativeNotificationData,
        stableId: Int,
        normalizedSenderId: String?,
        intent: Intent,
        pendingIntent: PendingIntent,
        avatarBitmap: Bitmap?,
    ) {
        val payloadModel =
            CreamNormalNotificationPayload(
                stableId,
                data.type,
                CreamNotificationPayloads.nonBlank(data.title, "Cream"),
                data.body,
                data.payload,
                CreamNotificationPayloads.safeTag(data.tag),
                normalizedSenderId,
                avatarBitmap,
            )

        // Conversation-style notifications fall back to a normal one if building fails.
        val notification =
            if (data.type == NativeChannelType.IM && normalizedSenderId != null && normalizedSenderId.isNotBlank()) {
                // Because of the && short-circuit, shouldUpdateShortcut runs, and touches
                // shortcutCache, only when the request asks for a shortcut update. The cache is
                // written even if building the conversation then fails.
                runCatching {
                    CreamNotificationFactory.conversation(
                        context,
                        payloadModel,
                        pendingIntent,
                        intent,
                        data.updateShortcut && shouldUpdateShortcut(normalizedSenderId, payloadModel.title, data.localIconPath, avatarBitmap),
                    )
                }.getOrNull() ?: CreamNotificationFactory.normal(context, payloadModel, pendingIntent)
            } else {
                CreamNotificationFactory.normal(context, payloadModel, pendingIntent)
            }

        // The stable id and sanitized tag identify the posted notification; cancel needs to pass
        // the same pair to remove it.
        CreamNotificationPublisher.notifyIfPermissionGranted(
            context,
            payloadModel.id,
            payloadModel.tag,
            notification,
        )
    }

    /**
     * Uses the top-left square of the source, not a centered one: 250x200 becomes the region
     * (0,0)-(200,200). The opaque circle is drawn first, and SRC_IN then keeps bitmap pixels only
     * inside it.
     */
    private fun toCircleBitmap(bitmap: Bitmap): Bitmap {
        val size = minOf(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val rect = Rect(0, 0, size, size)
        canvas.drawARGB(0, 0, 0, 0)
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    companion object {
        const val PERMISSION_REQUEST_CODE = 1101
        private const val NOTIFICATION_FLUSH_DELAY_MS = 120L
        private const val AVATAR_CACHE_MAX_SIZE = 32
        /**
         * Target for the shortest side when sampling; power-of-two rounding can leave the result
         * larger than this.
         */
        private const val AVATAR_MAX_SIZE = 128
    }
}
