/*
 * Reasons for reopening the camera, each with a fixed integer code; ofRaw returns null for an
 * unknown code.
 */
package com.evvemex.beauty

/** Reason for reopening the camera. */
enum class FaceBeautyCameraReopenReason(val raw: Int) {
  APP_RESUME(0),
  CAMERA_ERROR(1),
  SURFACE_LOST(2),
  CAPTURE_RESET(3),
  MANUAL(4);

  companion object {
    fun ofRaw(raw: Int): FaceBeautyCameraReopenReason? = values().find { it.raw == raw }
  }
}
