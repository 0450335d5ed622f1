/*
 * A Throwable that carries a code, an optional message and optional details to report failures.
 */
package com.cybelor.ai_help.bridge

class FlutterError (
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()
