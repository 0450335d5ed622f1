/*
 * Face-detection states with wire numbers 0 to 2; ofRaw returns null for any other number.
 */
package com.evvemex.beauty

/** Whether face detection can run. */
enum class FaceBeautyFaceDetectionCapability(val raw: Int) {
  READY(0),
  LOADING(1),
  UNAVAILABLE(2);

  companion object {
    fun ofRaw(raw: Int): FaceBeautyFaceDetectionCapability? = values().find { it.raw == raw }
  }
}
