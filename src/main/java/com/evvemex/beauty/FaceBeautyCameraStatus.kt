/*
 * Pairs a camera state with a generation counter and moves both over the message channel as a
 * two-slot list, state first. Equality and hashing use both fields.
 */
package com.evvemex.beauty

/**
 * Pigeon data class for [FaceBeautyCameraStatus].
 * Represents data sent in messages.
 */
data class FaceBeautyCameraStatus (
  val state: FaceBeautyCameraState,
  val generation: Long
)
 {
  companion object {
    /**
     * Slot 0 must already be the enum itself, not its raw code, and slot 1 must be a boxed Long;
     * otherwise the cast throws.
     */
    fun fromList(pigeonVar_list: List<Any>): FaceBeautyCameraStatus {
      val state = pigeonVar_list[0] as FaceBeautyCameraState
      val generation = pigeonVar_list[1] as Long
      return FaceBeautyCameraStatus(state, generation)
    }
  }
  fun toList(): List<Any> {
    return listOf<Any>(
      state,
      generation,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as FaceBeautyCameraStatus
    return FaceBeautyHostApiPigeonUtils.deepEquals(this.state, that.state) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.generation, that.generation)
  }
  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.state)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.generation)
    return result
  }
}
