/*
 * Holds the room id, caller name, optional avatar icon and the texts shown for an incoming-call
 * notification.
 */
package com.cybelor.live.notification

import android.graphics.drawable.Icon

internal data class CreamIncomingCallPayload(
  val roomId: String,
  val userName: String,
  val userAvatar: Icon?,
  val textIncomingCall: String,
  val textAccept: String,
  val textDecline: String
)
