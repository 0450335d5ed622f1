/*
 * Reports how one recording window ended: the session and window ids and an outcome, plus an
 * optional native file path, first and last video and audio timestamps in microseconds, a stage
 * and a message. toList flattens these ten fields into slots in declaration order, and fromList
 * reads them back from the same positions, so the two must change together. Equality and hashing
 * cover all ten fields through the shared deep helpers.
 */
package com.evvemex.beauty

/**
 * Pigeon data class for [FaceBeautyCallRecordingWindowResult].
 * Represents data sent in messages.
 */
data class FaceBeautyCallRecordingWindowResult (
  val sessionId: String,
  val windowId: String,
  val outcome: FaceBeautyCallRecordingOutcome,
  val nativePath: String? = null,
  val videoFirstPtsUs: Long? = null,
  val videoLastPtsUs: Long? = null,
  val audioFirstPtsUs: Long? = null,
  val audioLastPtsUs: Long? = null,
  val stage: String? = null,
  val message: String? = null
)
 {
  companion object {
    /**
     * Slots 0 to 2 are cast to non-null types and throw if they hold null. Slots 3 to 9 may be
     * null, but the list must still have all ten entries or indexing throws.
     */
    fun fromList(pigeonVar_list: List<Any?>): FaceBeautyCallRecordingWindowResult {
      val sessionId = pigeonVar_list[0] as String
      val windowId = pigeonVar_list[1] as String
      val outcome = pigeonVar_list[2] as FaceBeautyCallRecordingOutcome
      val nativePath = pigeonVar_list[3] as String?
      val videoFirstPtsUs = pigeonVar_list[4] as Long?
      val videoLastPtsUs = pigeonVar_list[5] as Long?
      val audioFirstPtsUs = pigeonVar_list[6] as Long?
      val audioLastPtsUs = pigeonVar_list[7] as Long?
      val stage = pigeonVar_list[8] as String?
      val message = pigeonVar_list[9] as String?
      return FaceBeautyCallRecordingWindowResult(sessionId, windowId, outcome, nativePath, videoFirstPtsUs, videoLastPtsUs, audioFirstPtsUs, audioLastPtsUs, stage, message)
    }
  }
  /**
   * Nulls stay in their slots instead of being dropped, which keeps every field at the fixed index
   * that fromList expects.
   */
  fun toList(): List<Any?> {
    return listOf<Any?>(
      sessionId,
      windowId,
      outcome,
      nativePath,
      videoFirstPtsUs,
      videoLastPtsUs,
      audioFirstPtsUs,
      audioLastPtsUs,
      stage,
      message,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as FaceBeautyCallRecordingWindowResult
    return FaceBeautyHostApiPigeonUtils.deepEquals(this.sessionId, that.sessionId) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.windowId, that.windowId) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.outcome, that.outcome) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.nativePath, that.nativePath) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.videoFirstPtsUs, that.videoFirstPtsUs) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.videoLastPtsUs, that.videoLastPtsUs) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.audioFirstPtsUs, that.audioFirstPtsUs) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.audioLastPtsUs, that.audioLastPtsUs) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.stage, that.stage) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.message, that.message)
  }
  override fun hashCode(): Int {
    // Each field is mixed in with a factor of 31 in the same order equals uses. For example, from
    // a seed c and a sessionId hash s, the result becomes 31 * c + s, wrapping on overflow.
    var result = javaClass.hashCode()
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.sessionId)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.windowId)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.outcome)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.nativePath)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.videoFirstPtsUs)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.videoLastPtsUs)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.audioFirstPtsUs)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.audioLastPtsUs)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.stage)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.message)
    return result
  }
}
