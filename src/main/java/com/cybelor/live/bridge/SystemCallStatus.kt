/*
 * Carries the call state and permission flag across the message channel, converting to and from a
 * positional list and comparing by content.
 */
package com.cybelor.live.bridge

/**
 * 系统通话状态数据类
 */
data class SystemCallStatus (
    val state: SystemCallState,
    val hasPermission: Boolean,
)
{
    companion object {
        /**
         * Positions must match toList: index 0 is the state and index 1 the permission flag. A
         * shorter list or a wrong type throws.
         */
        fun fromList(pigeonVar_list: List<Any?>): SystemCallStatus {
            val state = pigeonVar_list[0] as SystemCallState
            val hasPermission = pigeonVar_list[1] as Boolean
            return SystemCallStatus(state, hasPermission)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            state,
            hasPermission,
        )
    }

    override fun equals(other: Any?): Boolean {
        // Requires the exact same runtime class before comparing fields.
        if (other == null || other.javaClass != javaClass) {
            return false
        }
        if (this === other) {
            return true
        }
        val that = other as SystemCallStatus
        return NativeHostApiPigeonUtils.deepEquals(this.state, that.state) &&
            NativeHostApiPigeonUtils.deepEquals(this.hasPermission, that.hasPermission)
    }

    override fun hashCode(): Int {
        // Seeds with the class hash and folds in each field with a factor of 31, so the hash uses
        // the same two fields that equals compares.
        var result = javaClass.hashCode()
        result = 31 * result + NativeHostApiPigeonUtils.deepHash(this.state)
        result = 31 * result + NativeHostApiPigeonUtils.deepHash(this.hasPermission)
        return result
    }
}
