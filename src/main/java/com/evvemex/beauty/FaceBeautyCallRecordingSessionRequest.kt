/*
 * Carries one recording session over the message channel: an id, the call SDK and the windows to
 * record. toList flattens it into a three-slot list in that order, and fromList rebuilds it from
 * the same positions. Equality and hashing go field by field through the shared deep helpers.
 */
package com.evvemex.beauty

/**
 * Pigeon data class for [FaceBeautyCallRecordingSessionRequest].
 * Represents data sent in messages.
 */
data class FaceBeautyCallRecordingSessionRequest (
  val sessionId: String,
  val sdk: FaceBeautyCallRecordingSdk,
  val windows: List<FaceBeautyCallRecordingWindow>
)
 {
  companion object {
    /**
     * Slots are read by position, so this order must stay in step with toList. A shorter list, or
     * a slot of the wrong type, throws here.
     */
    fun fromList(pigeonVar_list: List<Any>): FaceBeautyCallRecordingSessionRequest {
      val sessionId = pigeonVar_list[0] as String
      val sdk = pigeonVar_list[1] as FaceBeautyCallRecordingSdk
      // Generic erasure leaves this cast unchecked, so a wrong element type only shows up when an
      // element is read.
      val windows = pigeonVar_list[2] as List<FaceBeautyCallRecordingWindow>
      return FaceBeautyCallRecordingSessionRequest(sessionId, sdk, windows)
    }
  }
  fun toList(): List<Any> {
    return listOf<Any>(
      sessionId,
      sdk,
      windows,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as FaceBeautyCallRecordingSessionRequest
    return FaceBeautyHostApiPigeonUtils.deepEquals(this.sessionId, that.sessionId) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.sdk, that.sdk) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.windows, that.windows)
  }
  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.sessionId)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.sdk)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.windows)
    return result
  }
}
