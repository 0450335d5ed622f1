/*
 * Keeps the latest FCM token in private shared preferences. Blank tokens are never stored, and a
 * blank stored value reads back as null.
 */
package com.cybelor.live.fcm

import android.content.Context

/** Persists the latest FCM token. */
object FcmTokenStore {
  private const val STORE_NAME = "cream_fcm_token"
  private const val KEY_PENDING_TOKEN = "pending_token"

  fun save(context: Context, token: String) {
    if (token.isBlank()) return
    context.applicationContext
      .getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
      .edit()
      .putString(KEY_PENDING_TOKEN, token)
      .apply()
  }

  fun get(context: Context): String? {
    return context.applicationContext
      .getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
      .getString(KEY_PENDING_TOKEN, null)
      ?.takeIf { !it.isBlank() }
  }

  fun clear(context: Context, tokenToClear: String?) {
    // A non-null argument clears only a matching stored token, so a newer token saved in the
    // meantime survives; null always clears.
    if (tokenToClear != null && get(context) != tokenToClear) return
    context.applicationContext
      .getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)
      .edit()
      .remove(KEY_PENDING_TOKEN)
      .apply()
  }
}
