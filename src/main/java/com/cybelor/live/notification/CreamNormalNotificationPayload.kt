/*
 * Carries what a regular notification needs: id, channel type, texts, and an optional payload,
 * tag, sender and avatar bitmap.
 */
package com.cybelor.live.notification

import android.graphics.Bitmap
import com.cybelor.live.bridge.notification.NativeChannelType

internal data class CreamNormalNotificationPayload(
  val id: Int,
  val type: NativeChannelType,
  val title: String,
  val body: String,
  val payload: String?,
  val tag: String?,
  val senderId: String?,
  val avatarBitmap: Bitmap?
)
