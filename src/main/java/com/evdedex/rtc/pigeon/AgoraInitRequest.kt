/*
 * Holds the engine start parameters and converts them to and from a positional list for the
 * platform channel, while equality and hashing go field by field through AgoraRtcApiPigeonUtils.
 */
package com.evdedex.rtc.pigeon

/** 初始化请求。 */
data class AgoraInitRequest (
  val appId: String,
  val logDirPath: String
)
 {
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): AgoraInitRequest {
      // Index 0 is appId and index 1 is logDirPath, the same order toList writes. A short list or
      // a non-String entry throws instead of yielding a partial request.
      val appId = pigeonVar_list[0] as String
      val logDirPath = pigeonVar_list[1] as String
      return AgoraInitRequest(appId, logDirPath)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      appId,
      logDirPath,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != AgoraInitRequest::class.java) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as AgoraInitRequest
    return AgoraRtcApiPigeonUtils.deepEquals(this.appId, that.appId) &&
      AgoraRtcApiPigeonUtils.deepEquals(this.logDirPath, that.logDirPath)
  }
  override fun hashCode(): Int {
    var result = AgoraInitRequest::class.java.hashCode()
    result = 31 * result + AgoraRtcApiPigeonUtils.deepHash(this.appId)
    result = 31 * result + AgoraRtcApiPigeonUtils.deepHash(this.logDirPath)
    return result
  }
}
