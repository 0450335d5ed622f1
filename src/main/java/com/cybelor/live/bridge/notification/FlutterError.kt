/*
 * Carries an error code, optional message and optional details as a throwable.
 */
package com.cybelor.live.bridge.notification

class FlutterError(
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()
