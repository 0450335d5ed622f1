/*
 * Carries the three strings needed to open a help conversation across the Flutter message channel,
 * flattening them to a positional list with toList and rebuilding them with fromList. Equality and
 * hashing compare each field through the shared deep helpers.
 */
package com.cybelor.ai_help.bridge

data class GarriMexConversationRequest (
  val uid: String,
  val name: String,
  val language: String
)
 {
  fun toList(): List<Any?> {
    return listOf(
      uid,
      name,
      language,
    )
  }
  companion object {
    /**
     * Expects the order toList produces: uid, name, then language. A shorter list or a non-String
     * entry throws.
     */
    fun fromList(pigeonVar_list: List<Any?>): GarriMexConversationRequest {
      val uid = pigeonVar_list[0] as String
      val name = pigeonVar_list[1] as String
      val language = pigeonVar_list[2] as String
      return GarriMexConversationRequest(uid, name, language)
    }
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as GarriMexConversationRequest
    return GarriMexHostApiPigeonUtils.deepEquals(this.uid, that.uid) &&
      GarriMexHostApiPigeonUtils.deepEquals(this.name, that.name) &&
      GarriMexHostApiPigeonUtils.deepEquals(this.language, that.language)
  }

  override fun hashCode(): Int {
    // Starts from the class hash, then folds in each field with the multiplier 31, so the order of
    // the fields affects the result.
    var result = javaClass.hashCode()
    result = 31 * result + GarriMexHostApiPigeonUtils.deepHash(this.uid)
    result = 31 * result + GarriMexHostApiPigeonUtils.deepHash(this.name)
    result = 31 * result + GarriMexHostApiPigeonUtils.deepHash(this.language)
    return result
  }
}
