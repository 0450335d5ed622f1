package com.cybelor.live.bridge

/**
 * 帶 code / message / details 回傳 Dart 的錯誤。
 */
class FlutterError(
    val code: String,
    override val message: String? = null,
    val details: Any? = null,
) : Throwable()
