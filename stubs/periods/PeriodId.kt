// Stand-in for ExoPlayer's R8-renamed media period id, as app.dispatch.DispatchTask kinds 15 and 26 use it.
package periods

class PeriodId(val uid: Any?, val nestedIndex: Int = -1) {
    /** A period inside another one (an ad group in ExoPlayer). */
    fun isNested(): Boolean = nestedIndex != -1

    override fun equals(other: Any?): Boolean =
        other is PeriodId && other.uid == uid && other.nestedIndex == nestedIndex

    override fun hashCode(): Int = 31 * (uid?.hashCode() ?: 0) + nestedIndex
}
