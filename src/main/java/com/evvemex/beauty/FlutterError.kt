/*
 * An exception that carries a string code, an optional message and arbitrary details.
 */
package com.evvemex.beauty

class FlutterError(
    val code: String,
    override val message: String? = null,
    val details: Any? = null,
) : Throwable()
