/*
 * Error a Dart callback answered with, or the channel error when no Dart handler answered.
 */
package io.agora.rtm.bridge

class AgoraRtmCallbackFlutterError (
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()
