/*
 * Carries one capture result across the channel as a four-entry list in the order facePresent,
 * outputPath, failureMessage, releasedRequest; toList writes that order and fromList reads it back
 * by position, so the two must change together. equals and hashCode compare field by field through
 * FaceBeautyHostApiPigeonUtils instead of the data-class defaults.
 */
package com.evvemex.beauty

/**
 * Pigeon data class for [FaceBeautyEvidenceSample].
 * Outcome of one evidence capture: face seen, or the saved frame, or why none.
 */
data class FaceBeautyEvidenceSample (
  val facePresent: Boolean = false,
  val outputPath: String? = null,
  val failureMessage: String? = null,
  val releasedRequest: Boolean = false
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): FaceBeautyEvidenceSample {
      // A null or non-Boolean at index 0 or 3 makes the cast throw; only the two string fields
      // accept null.
      val facePresent = pigeonVar_list[0] as Boolean
      val outputPath = pigeonVar_list[1] as String?
      val failureMessage = pigeonVar_list[2] as String?
      val releasedRequest = pigeonVar_list[3] as Boolean
      return FaceBeautyEvidenceSample(facePresent, outputPath, failureMessage, releasedRequest)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      facePresent,
      outputPath,
      failureMessage,
      releasedRequest,
    )
  }
  override fun equals(other: Any?): Boolean {
    // The exact class is compared first, so any other type is unequal before any field is looked
    // at.
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as FaceBeautyEvidenceSample
    return FaceBeautyHostApiPigeonUtils.deepEquals(this.facePresent, that.facePresent) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.outputPath, that.outputPath) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.failureMessage, that.failureMessage) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.releasedRequest, that.releasedRequest)
  }
  override fun hashCode(): Int {
    // Seeding with the class hash keeps equal objects equally hashed, because equals already
    // requires the same class.
    var result = javaClass.hashCode()
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.facePresent)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.outputPath)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.failureMessage)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.releasedRequest)
    return result
  }
}
