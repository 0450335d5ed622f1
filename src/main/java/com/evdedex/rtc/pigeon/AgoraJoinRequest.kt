/*
 * Holds the token, channel and user id for joining a channel. It converts them to and from a list
 * in the order token, channelId, uid, which fromList and toList must keep in step.
 */
package com.evdedex.rtc.pigeon

/** 加入频道请求。 */
data class AgoraJoinRequest (
  val token: String,
  val channelId: String,
  val uid: Long
)
 {
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): AgoraJoinRequest {
      val token = pigeonVar_list[0] as String
      val channelId = pigeonVar_list[1] as String
      // The third element must already be a Long, and any other type fails this cast.
      val uid = pigeonVar_list[2] as Long
      return AgoraJoinRequest(token, channelId, uid)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      token,
      channelId,
      uid,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != AgoraJoinRequest::class.java) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as AgoraJoinRequest
    return AgoraRtcApiPigeonUtils.deepEquals(this.token, that.token) &&
      AgoraRtcApiPigeonUtils.deepEquals(this.channelId, that.channelId) &&
      AgoraRtcApiPigeonUtils.deepEquals(this.uid, that.uid)
  }
  override fun hashCode(): Int {
    // Seeded with the class hash and folded with a factor of 31 per field, so the result depends
    // on field order as well as values.
    var result = AgoraJoinRequest::class.java.hashCode()
    result = 31 * result + AgoraRtcApiPigeonUtils.deepHash(this.token)
    result = 31 * result + AgoraRtcApiPigeonUtils.deepHash(this.channelId)
    result = 31 * result + AgoraRtcApiPigeonUtils.deepHash(this.uid)
    return result
  }
}
