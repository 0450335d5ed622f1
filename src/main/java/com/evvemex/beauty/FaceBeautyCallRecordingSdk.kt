package com.evvemex.beauty

/** Call SDK used by a recording session. */
enum class FaceBeautyCallRecordingSdk(val raw: Int) {
  AGORA(0),
  ZEGO(1);

  companion object {
    /**
     * Returns null for an unknown raw value instead of throwing.
     */
    fun ofRaw(raw: Int): FaceBeautyCallRecordingSdk? = values().find { it.raw == raw }
  }
}
