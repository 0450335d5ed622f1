/*
 * Converts a set of beauty values and a filter choice to and from a four-slot list, and compares
 * two such records field by field. fromList reads slots 0 to 3 in the same order that toList
 * writes them, so a list from toList rebuilds an equal record. equals and hashCode both hand every
 * field to FaceBeautyHostApiPigeonUtils.
 */
package com.evvemex.beauty

/**
 * Pigeon data class for [FaceBeautyParams].
 * Beauty values by key, and the filter.
 */
data class FaceBeautyParams (
  val doubleParams: Map<String, Double?>,
  val boolParams: Map<String, Boolean?>,
  val filterName: String? = null,
  val filterIntensity: Double
)
 {
  companion object {
    /**
     * A list with fewer than four entries throws IndexOutOfBoundsException, and a slot of the
     * wrong type throws ClassCastException. The map casts check only the Map type, not its keys or
     * values.
     */
    fun fromList(pigeonVar_list: List<Any?>): FaceBeautyParams {
      val doubleParams = pigeonVar_list[0] as Map<String, Double?>
      val boolParams = pigeonVar_list[1] as Map<String, Boolean?>
      val filterName = pigeonVar_list[2] as String?
      val filterIntensity = pigeonVar_list[3] as Double
      return FaceBeautyParams(doubleParams, boolParams, filterName, filterIntensity)
    }
  }
  fun toList(): List<Any?> {
    // The slot order must match fromList: double map, bool map, filter name, intensity.
    return listOf<Any?>(
      doubleParams,
      boolParams,
      filterName,
      filterIntensity,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as FaceBeautyParams
    return FaceBeautyHostApiPigeonUtils.deepEquals(this.doubleParams, that.doubleParams) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.boolParams, that.boolParams) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.filterName, that.filterName) &&
      FaceBeautyHostApiPigeonUtils.deepEquals(this.filterIntensity, that.filterIntensity)
  }
  override fun hashCode(): Int {
    // Starts from the class hash, then folds in each field as 31 * result + hash, in toList order.
    var result = javaClass.hashCode()
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.doubleParams)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.boolParams)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.filterName)
    result = 31 * result + FaceBeautyHostApiPigeonUtils.deepHash(this.filterIntensity)
    return result
  }
}
