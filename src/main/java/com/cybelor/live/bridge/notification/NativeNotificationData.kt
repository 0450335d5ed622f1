/*
 * Holds one notification request, with its id, channel kind, text, optional icon path, payload,
 * tag and sender, and whether to update a shortcut. It travels as a positional list: toList
 * flattens it, and fromList rebuilds it from that same order. Equality and hashing are written out
 * field by field through the deepEquals and deepHash helpers rather than left to the data class
 * defaults.
 */
package com.cybelor.live.bridge.notification

/// 通知配置
data class NativeNotificationData (
    val id: Long,
    val type: NativeChannelType,
    val title: String,
    val body: String,
    val localIconPath: String? = null,
    val payload: String? = null,
    val tag: String? = null,
    val senderId: String? = null,
    val updateShortcut: Boolean
) {
    companion object {
        /**
         * Reads elements purely by index, so a list shorter than nine elements or an element of
         * the wrong type throws instead of yielding a partial object.
         */
        fun fromList(pigeonVar_list: List<Any?>): NativeNotificationData {
            val id = pigeonVar_list[0] as Long
            // The element must already be a NativeChannelType instance, not its raw integer.
            val type = pigeonVar_list[1] as NativeChannelType
            val title = pigeonVar_list[2] as String
            val body = pigeonVar_list[3] as String
            val localIconPath = pigeonVar_list[4] as String?
            val payload = pigeonVar_list[5] as String?
            val tag = pigeonVar_list[6] as String?
            val senderId = pigeonVar_list[7] as String?
            val updateShortcut = pigeonVar_list[8] as Boolean
            return NativeNotificationData(id, type, title, body, localIconPath, payload, tag, senderId, updateShortcut)
        }
    }
    /**
     * The order here is the order fromList reads back, so a new field must go at the same index in
     * both methods.
     */
    fun toList(): List<Any?> {
        return listOf(
            id,
            type,
            title,
            body,
            localIconPath,
            payload,
            tag,
            senderId,
            updateShortcut,
        )
    }

    /**
     * The class check runs first, so null or any other type gives false before identity is tested.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other.javaClass != javaClass) {
            return false
        }
        if (this === other) {
            return true
        }
        val that = other as NativeNotificationData
        return NativeNotificationApiPigeonUtils.deepEquals(this.id, that.id) &&
            NativeNotificationApiPigeonUtils.deepEquals(this.type, that.type) &&
            NativeNotificationApiPigeonUtils.deepEquals(this.title, that.title) &&
            NativeNotificationApiPigeonUtils.deepEquals(this.body, that.body) &&
            NativeNotificationApiPigeonUtils.deepEquals(this.localIconPath, that.localIconPath) &&
            NativeNotificationApiPigeonUtils.deepEquals(this.payload, that.payload) &&
            NativeNotificationApiPigeonUtils.deepEquals(this.tag, that.tag) &&
            NativeNotificationApiPigeonUtils.deepEquals(this.senderId, that.senderId) &&
            NativeNotificationApiPigeonUtils.deepEquals(this.updateShortcut, that.updateShortcut)
    }

    override fun hashCode(): Int {
        // Seeded with the class hash, then each field is folded in with a factor of 31, in the
        // same order and over the same fields that equals compares.
        var result = javaClass.hashCode()
        result = 31 * result + NativeNotificationApiPigeonUtils.deepHash(this.id)
        result = 31 * result + NativeNotificationApiPigeonUtils.deepHash(this.type)
        result = 31 * result + NativeNotificationApiPigeonUtils.deepHash(this.title)
        result = 31 * result + NativeNotificationApiPigeonUtils.deepHash(this.body)
        result = 31 * result + NativeNotificationApiPigeonUtils.deepHash(this.localIconPath)
        result = 31 * result + NativeNotificationApiPigeonUtils.deepHash(this.payload)
        result = 31 * result + NativeNotificationApiPigeonUtils.deepHash(this.tag)
        result = 31 * result + NativeNotificationApiPigeonUtils.deepHash(this.senderId)
        result = 31 * result + NativeNotificationApiPigeonUtils.deepHash(this.updateShortcut)
        return result
    }
}
