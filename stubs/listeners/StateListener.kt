// Stand-in for a library's R8-renamed state listener, as app.dispatch.DispatchTask kind 18 uses it.
package listeners

fun interface StateListener {
    fun onState(s: Any?)
}
