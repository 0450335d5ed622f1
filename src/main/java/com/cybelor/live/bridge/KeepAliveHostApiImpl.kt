/*
 * Starts and stops a foreground keep-alive service and pairs each start with the service's later
 * confirmation. Only one request is tracked at a time: start fails any pending request, marks the
 * new id active and arms a confirmation timeout on the main looper. Through KeepAliveBridge, the
 * service completes the pending callback with success, or invalidation fails it; timeout, stop and
 * detach fail it too. One lock guards the map and the active id, and callbacks run after it is
 * released.
 */
package com.cybelor.live.bridge

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.cybelor.live.KeepAliveBridge
import com.cybelor.live.KeepAliveService

internal class KeepAliveHostApiImpl(
  private val context: Context,
  private val onInvalidated: (Int) -> Unit,
) : KeepAliveHostApi, KeepAliveBridge.Listener {
  /**
   * Keeps the timeout with its callback so it can be cancelled when the request ends another way.
   */
  data class PendingRequest(
    val callback: (Result<Unit>) -> Unit,
    val timeout: Runnable,
  )

  private val mainHandler = Handler(Looper.getMainLooper())
  private val lock = Any()
  private val pending = mutableMapOf<Int, PendingRequest>()
  /**
   * Id of the latest start that was not stopped or failed; confirmations for any other id are
   * ignored.
   */
  private var activeRequestId: Int? = null

  init {
    KeepAliveBridge.setListener(this)
  }

  /**
   * 让键活桥脱离，并以失败结束所有待确认的请求。
   */
  fun detach() {
    KeepAliveBridge.setListener(null)
    val toFail =
      synchronized(lock) {
        activeRequestId = null
        pending.values.toList().also { pending.clear() }
      }
    toFail.forEach { entry ->
      mainHandler.removeCallbacks(entry.timeout)
      entry.callback(Result.failure(IllegalStateException("keepalive detached")))
    }
  }

  override fun isRequestActive(requestId: Int): Boolean =
    synchronized(lock) {
      activeRequestId == requestId
    }

  override fun onServiceActive(requestId: Int) {
    val entry =
      synchronized(lock) {
        // A confirmation for a replaced or stopped id is dropped, and after success the id stays
        // active.
        if (activeRequestId != requestId) {
          return
        }
        pending.remove(requestId)
      }
    if (entry == null) {
      return
    }
    mainHandler.removeCallbacks(entry.timeout)
    entry.callback(Result.success(Unit))
  }

  override fun onServiceInvalidated(requestId: Int) {
    // Negative ids return early, so onInvalidated is not called for them.
    if (requestId < 0) {
      return
    }
    failRequest(requestId, IllegalStateException("keepalive service invalidated"))
    onInvalidated(requestId)
  }

  override fun start(
    requestId: Long,
    title: String,
    content: String,
    callback: (Result<Unit>) -> Unit,
  ) {
    // The Long id is narrowed to Int, so out-of-range values wrap: 4294967297 becomes 1.
    val id = requestId.toInt()
    val superseded =
      synchronized(lock) {
        val old = pending.values.toList()
        pending.clear()
        activeRequestId = id
        // 超时仍未收到服务确认时按失败处理并停止服务
        val timeout =
          Runnable {
            failRequest(id, IllegalStateException("keepalive start not confirmed"))
            try {
              context.stopService(Intent(context, KeepAliveService::class.java))
            } catch (_: Throwable) {
            }
          }
        pending[id] = PendingRequest(callback, timeout)
        // The timeout runs after 10,000 ms unless a confirmation, failure, stop or detach removes
        // it first.
        mainHandler.postDelayed(timeout, CONFIRM_TIMEOUT_MS)
        old
      }
    superseded.forEach { entry ->
      mainHandler.removeCallbacks(entry.timeout)
      entry.callback(Result.failure(IllegalStateException("keepalive request superseded")))
    }
    val intent =
      Intent(context, KeepAliveService::class.java).apply {
        action = "com.cybelor.live.keepalive.START"
        putExtra("request_id", id)
        putExtra("title", title)
        putExtra("content", content)
      }
    runCatching {
      // On Android O and later the service is started as a foreground service; if starting throws,
      // the request fails and the service is stopped.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
      } else {
        context.startService(intent)
      }
    }.onFailure { error ->
      failRequest(id, error)
      try {
        context.stopService(Intent(context, KeepAliveService::class.java))
      } catch (_: Throwable) {
      }
    }
  }

  override fun stop() {
    val pendingSnapshot =
      synchronized(lock) {
        activeRequestId = null
        pending.values.toList().also { pending.clear() }
      }
    pendingSnapshot.forEach { entry ->
      mainHandler.removeCallbacks(entry.timeout)
      entry.callback(Result.failure(IllegalStateException("keepalive stopped")))
    }
    try {
      context.stopService(Intent(context, KeepAliveService::class.java))
    } catch (_: Throwable) {
    }
  }

  private fun failRequest(requestId: Int, error: Throwable) {
    val entry =
      synchronized(lock) {
        // The active id is cleared only if it matches, so a late failure for an old id leaves a
        // newer request active.
        if (activeRequestId == requestId) {
          activeRequestId = null
        }
        pending.remove(requestId)
      } ?: return
    mainHandler.removeCallbacks(entry.timeout)
    entry.callback(Result.failure(error))
  }

  companion object {
    private const val CONFIRM_TIMEOUT_MS = 10_000L
  }
}
