/*
 * Camera resource states with fixed integer codes; ofRaw gives null for any code not listed.
 */
package com.evvemex.beauty

/** Camera resource state. */
enum class FaceBeautyCameraState(val raw: Int) {
  STARTING(0),
  STREAMING(1),
  BUSY(2),
  LOST(3),
  STOPPED(4);

  companion object {
    fun ofRaw(raw: Int): FaceBeautyCameraState? = values().find { it.raw == raw }
  }
}
