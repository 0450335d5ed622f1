package com.evvemex.beauty

/** Recording outcome for one recording window. */
enum class FaceBeautyCallRecordingOutcome(val raw: Int) {
  FINISHED(0),
  INTERRUPTED(1),
  FAILED(2);

  /**
   * Returns null for a raw value that no entry carries, so callers must handle null.
   */
  companion object {
    fun ofRaw(raw: Int): FaceBeautyCallRecordingOutcome? =
      values().find { it.raw == raw }
  }
}
