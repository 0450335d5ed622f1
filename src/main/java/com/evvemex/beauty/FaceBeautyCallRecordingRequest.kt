/*
 * Holds a session id and output path for a recording, passed across the platform channel as a
 * two-element list, with field-by-field equals and hashCode.
 */
package com.evvemex.beauty

data class FaceBeautyCallRecordingRequest(
  val sessionId: String,
  val outputPath: String
) {
  /**
   * Index 0 is sessionId and index 1 is outputPath, matching fromList.
   */
  fun toList(): List<Any?> = listOf(sessionId, outputPath)

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) return false
    if (this === other) return true
    val that = other as FaceBeautyCallRecordingRequest
    return FaceBeautyHostApiPigeonUtils.deepEquals(this.sessionId, that.sessionId) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.outputPath, that.outputPath)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.sessionId)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.outputPath)
    return result
  }

  companion object {
    /**
     * Needs at least two String elements; otherwise the index or cast throws.
     */
    fun fromList(values: List<Any?>): FaceBeautyCallRecordingRequest =
      FaceBeautyCallRecordingRequest(
        sessionId = values[0] as String,
        outputPath = values[1] as String
      )
  }
}
