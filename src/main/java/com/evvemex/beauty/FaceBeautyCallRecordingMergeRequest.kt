/*
 * Carries the paths and start times needed to merge separately recorded video and audio of a
 * session into outputPath, and converts to and from a positional list for the platform channel.
 * toList and fromList must agree on the same order at indices 0 to 6. equals and hashCode go field
 * by field through FaceBeautyHostApiPigeonUtils so both use the same comparison.
 */
package com.evvemex.beauty

data class FaceBeautyCallRecordingMergeRequest(
  val sessionId: String,
  val videoPath: String,
  val audioPath: String,
  val outputPath: String,
  val videoStartedAtUs: Long,
  val audioStartedAtUs: Long,
  val expectedDurationUs: Long? = null
) {
  /**
   * Index order here must match fromList; expectedDurationUs may be null at index 6.
   */
  fun toList(): List<Any?> = listOf(
    sessionId,
    videoPath,
    audioPath,
    outputPath,
    videoStartedAtUs,
    audioStartedAtUs,
    expectedDurationUs
  )

  override fun equals(other: Any?): Boolean {
    // Exact class match, so a subclass instance never equals this one.
    if (other == null || other.javaClass != javaClass) return false
    if (this === other) return true
    val that = other as FaceBeautyCallRecordingMergeRequest
    return FaceBeautyHostApiPigeonUtils.deepEquals(this.sessionId, that.sessionId) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.videoPath, that.videoPath) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.audioPath, that.audioPath) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.outputPath, that.outputPath) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.videoStartedAtUs, that.videoStartedAtUs) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.audioStartedAtUs, that.audioStartedAtUs) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.expectedDurationUs, that.expectedDurationUs)
  }

  override fun hashCode(): Int {
    // Starts from the class hash, then folds in each field with multiplier 31 in the same order
    // equals compares them.
    var result = javaClass.hashCode()
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.sessionId)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.videoPath)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.audioPath)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.outputPath)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.videoStartedAtUs)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.audioStartedAtUs)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.expectedDurationUs)
    return result
  }

  companion object {
    /**
     * Casts each element in turn; a shorter list or a wrongly typed element throws instead of
     * returning a partial request.
     */
    fun fromList(values: List<Any?>): FaceBeautyCallRecordingMergeRequest =
      FaceBeautyCallRecordingMergeRequest(
        sessionId = values[0] as String,
        videoPath = values[1] as String,
        audioPath = values[2] as String,
        outputPath = values[3] as String,
        videoStartedAtUs = values[4] as Long,
        audioStartedAtUs = values[5] as Long,
        expectedDurationUs = values[6] as Long?
      )
  }
}
