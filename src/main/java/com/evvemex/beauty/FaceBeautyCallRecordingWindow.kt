/*
 * Describes one recording window by its id, its start and end offsets in microseconds and its
 * output path. It converts to and from a four-slot list in that fixed order for messaging, and
 * compares and hashes on all four fields.
 */
package com.evvemex.beauty

/**
 * Pigeon data class for [FaceBeautyCallRecordingWindow].
 * Represents data sent in messages.
 */
data class FaceBeautyCallRecordingWindow (
  val windowId: String,
  val startOffsetUs: Long,
  val endOffsetUs: Long,
  val outputPath: String
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any>): FaceBeautyCallRecordingWindow {
      val windowId = pigeonVar_list[0] as String
      // The slot must already hold a boxed Long, because an Int here would throw rather than
      // widen.
      val startOffsetUs = pigeonVar_list[1] as Long
      val endOffsetUs = pigeonVar_list[2] as Long
      val outputPath = pigeonVar_list[3] as String
      return FaceBeautyCallRecordingWindow(windowId, startOffsetUs, endOffsetUs, outputPath)
    }
  }
  fun toList(): List<Any> {
    return listOf<Any>(
      windowId,
      startOffsetUs,
      endOffsetUs,
      outputPath,
    )
  }
  override fun equals(other: Any?): Boolean {
    // The runtime class is checked before the identity shortcut, so any other type, a subclass
    // included, is unequal.
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as FaceBeautyCallRecordingWindow
    return FaceBeautyHostApiPigeonUtils.deepEquals(this.windowId, that.windowId) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.startOffsetUs, that.startOffsetUs) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.endOffsetUs, that.endOffsetUs) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.outputPath, that.outputPath)
  }
  override fun hashCode(): Int {
    // The hash starts from the class hash, and each field is then folded in as 31 * result + hash,
    // in the same order that equals compares them. Int overflow wraps without error.
    var result = javaClass.hashCode()
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.windowId)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.startOffsetUs)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.endOffsetUs)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.outputPath)
    return result
  }
}
