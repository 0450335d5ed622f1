/*
 * Carries seven boolean environment-check flags across the platform bridge as a positional list.
 * fromList and toList must keep the same field order, because each index maps to exactly one flag.
 * Equality and hashing go through NativeHostApiPigeonUtils and cover every field in that order.
 */
package com.cybelor.live.bridge

data class EnvironmentCheckResult(
    val emulator: Boolean,
    val adb: Boolean,
    val root: Boolean,
    val hook: Boolean,
    val clone: Boolean,
    val signature: Boolean,
    val cameraDevice: Boolean
) {
    companion object {
        /**
         * Expects at least seven entries, each a non-null Boolean; a shorter list or a wrong or
         * null entry throws instead of returning a result.
         */
        fun fromList(list: List<Any?>): EnvironmentCheckResult {
            return EnvironmentCheckResult(
                emulator = list[0] as Boolean,
                adb = list[1] as Boolean,
                root = list[2] as Boolean,
                hook = list[3] as Boolean,
                clone = list[4] as Boolean,
                signature = list[5] as Boolean,
                cameraDevice = list[6] as Boolean
            )
        }
    }
    /**
     * The output is in the same order fromList reads, so fromList(r.toList()) rebuilds an equal
     * result.
     */
    fun toList(): List<Any?> = listOf(emulator, adb, root, hook, clone, signature, cameraDevice)

    override fun equals(other: Any?): Boolean {
        // Matching by exact runtime class means an instance is never equal to a value of any other
        // type.
        if (other == null || other.javaClass != javaClass) {
            return false
        }
        if (this === other) {
            return true
        }
        val otherResult = other as EnvironmentCheckResult
        return NativeHostApiPigeonUtils.deepEquals(this.emulator, otherResult.emulator) &&
            NativeHostApiPigeonUtils.deepEquals(this.adb, otherResult.adb) &&
            NativeHostApiPigeonUtils.deepEquals(this.root, otherResult.root) &&
            NativeHostApiPigeonUtils.deepEquals(this.hook, otherResult.hook) &&
            NativeHostApiPigeonUtils.deepEquals(this.clone, otherResult.clone) &&
            NativeHostApiPigeonUtils.deepEquals(this.signature, otherResult.signature) &&
            NativeHostApiPigeonUtils.deepEquals(this.cameraDevice, otherResult.cameraDevice)
    }

    override fun hashCode(): Int {
        // Seeded with the class hash, then each flag is folded in with multiplier 31 in field
        // order, so equal results always hash alike.
        var result = javaClass.hashCode()
        result = 31 * result + NativeHostApiPigeonUtils.deepHash(this.emulator)
        result = 31 * result + NativeHostApiPigeonUtils.deepHash(this.adb)
        result = 31 * result + NativeHostApiPigeonUtils.deepHash(this.root)
        result = 31 * result + NativeHostApiPigeonUtils.deepHash(this.hook)
        result = 31 * result + NativeHostApiPigeonUtils.deepHash(this.clone)
        result = 31 * result + NativeHostApiPigeonUtils.deepHash(this.signature)
        result = 31 * result + NativeHostApiPigeonUtils.deepHash(this.cameraDevice)
        return result
    }
}
