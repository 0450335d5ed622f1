/*
 * Error thrown by a host API call; its code, message and details go back to Dart.
 */
package io.agora.rtm.bridge

class AgoraRtmHostFlutterError (
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()
