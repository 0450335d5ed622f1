// Stand-in for ExoPlayer's Assertions (R8-renamed), as app.dispatch.DispatchTask kind 26 uses it.
package checks

object Checks {
    fun checkState(b: Boolean) {
        if (!b) throw IllegalStateException()
    }
}
