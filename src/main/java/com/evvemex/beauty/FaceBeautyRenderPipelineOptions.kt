/*
 * Carries a headless capture request as a four-slot list: enabled, output width and height, and
 * whether background capture is allowed. fromList and toList use the same slot order, so a list
 * from toList rebuilds an equal record. equals and hashCode both hand every field to
 * FaceBeautyHostApiPigeonUtils.
 */
package com.evvemex.beauty

/**
 * Pigeon data class for [FaceBeautyRenderPipelineOptions].
 * Headless capture request: output size and whether capture may go on in the background.
 */
data class FaceBeautyRenderPipelineOptions (
  val enabled: Boolean,
  val width: Long,
  val height: Long,
  val backgroundCaptureAllowed: Boolean
)
 {
  companion object {
    /**
     * The list holds non-null elements, and a missing slot throws IndexOutOfBoundsException. A
     * boxed Integer in a width or height slot throws ClassCastException, because the cast needs a
     * Long.
     */
    fun fromList(pigeonVar_list: List<Any>): FaceBeautyRenderPipelineOptions {
      val enabled = pigeonVar_list[0] as Boolean
      val width = pigeonVar_list[1] as Long
      val height = pigeonVar_list[2] as Long
      val backgroundCaptureAllowed = pigeonVar_list[3] as Boolean
      return FaceBeautyRenderPipelineOptions(enabled, width, height, backgroundCaptureAllowed)
    }
  }
  /**
   * The slot order must match fromList: enabled, width, height, backgroundCaptureAllowed.
   */
  fun toList(): List<Any> {
    return listOf<Any>(
      enabled,
      width,
      height,
      backgroundCaptureAllowed,
    )
  }
  override fun equals(other: Any?): Boolean {
    // The classes must match exactly, so a subclass instance never compares equal.
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as FaceBeautyRenderPipelineOptions
    return FaceBeautyHostApiPigeonUtils.deepEquals(this.enabled, that.enabled) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.width, that.width) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.height, that.height) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.backgroundCaptureAllowed, that.backgroundCaptureAllowed)
  }
  override fun hashCode(): Int {
    // Starts from the class hash, then folds in each field as 31 * result + hash, in toList order.
    var result = javaClass.hashCode()
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.enabled)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.width)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.height)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.backgroundCaptureAllowed)
    return result
  }
}
