/*
 * Carries twelve strings describing the device, app, network and user agent, and converts them to
 * and from a positional list for the message channel. toList writes the fields in declaration
 * order and fromList reads them back at the same indexes, so the two must change together. equals
 * and hashCode replace the data-class defaults: they compare or hash every field through the
 * shared deepEquals and deepHash helpers, in the same field order.
 */
package com.zallavan.header.bridge

/**
 * 请求头信息
 * Generated class from Pigeon that represents data sent in messages.
 */
data class HeaderInfo (
  val userAgent: String,
  val networkType: String,
  val osVersion: String,
  val appVersionCode: String,
  val appVersionName: String,
  val packageName: String,
  val deviceLanguage: String,
  val deviceCountry: String,
  val deviceTimezone: String,
  val uuid: String,
  val deviceModel: String,
  val gsid: String
)
{
  companion object {
    /**
     * Needs at least twelve elements. A shorter list throws IndexOutOfBoundsException, and a null
     * or non-String element throws ClassCastException, because every field is a non-null String.
     */
    fun fromList(pigeonVar_list: List<Any?>): HeaderInfo {
      val userAgent = pigeonVar_list[0] as String
      val networkType = pigeonVar_list[1] as String
      val osVersion = pigeonVar_list[2] as String
      val appVersionCode = pigeonVar_list[3] as String
      val appVersionName = pigeonVar_list[4] as String
      val packageName = pigeonVar_list[5] as String
      val deviceLanguage = pigeonVar_list[6] as String
      val deviceCountry = pigeonVar_list[7] as String
      val deviceTimezone = pigeonVar_list[8] as String
      val uuid = pigeonVar_list[9] as String
      val deviceModel = pigeonVar_list[10] as String
      val gsid = pigeonVar_list[11] as String
      return HeaderInfo(userAgent, networkType, osVersion, appVersionCode, appVersionName, packageName, deviceLanguage, deviceCountry, deviceTimezone, uuid, deviceModel, gsid)
    }
  }
  /**
   * This order is the wire layout: index 0 is userAgent and index 11 is gsid, matching fromList,
   * so fromList(toList()) rebuilds an equal value.
   */
  fun toList(): List<Any?> {
    return listOf(
      userAgent,
      networkType,
      osVersion,
      appVersionCode,
      appVersionName,
      packageName,
      deviceLanguage,
      deviceCountry,
      deviceTimezone,
      uuid,
      deviceModel,
      gsid,
    )
  }
  override fun equals(other: Any?): Boolean {
    // Only the exact HeaderInfo class can be equal. After that, an identity check skips the
    // field-by-field comparison when both references are the same object.
    if (other == null || other.javaClass != HeaderInfo::class.java) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as HeaderInfo
    return EveHeaderHostApiPigeonUtils.deepEquals(this.userAgent, that.userAgent) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.networkType, that.networkType) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.osVersion, that.osVersion) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.appVersionCode, that.appVersionCode) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.appVersionName, that.appVersionName) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.packageName, that.packageName) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.deviceLanguage, that.deviceLanguage) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.deviceCountry, that.deviceCountry) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.deviceTimezone, that.deviceTimezone) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.uuid, that.uuid) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.deviceModel, that.deviceModel) &&
      EveHeaderHostApiPigeonUtils.deepEquals(this.gsid, that.gsid)
  }
  override fun hashCode(): Int {
    // Seeds with the class hash, then folds in each field as 31 * result + hash. For example, a
    // seed of 1 and a first field hash of 2 gives 33. Int arithmetic wraps on overflow.
    var result = HeaderInfo::class.java.hashCode()
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.userAgent)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.networkType)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.osVersion)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.appVersionCode)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.appVersionName)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.packageName)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.deviceLanguage)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.deviceCountry)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.deviceTimezone)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.uuid)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.deviceModel)
    result = 31 * result + EveHeaderHostApiPigeonUtils.deepHash(this.gsid)
    return result
  }
}
