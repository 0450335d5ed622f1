// Stand-in for a library's R8-renamed status item and listener, as app.dispatch.DispatchTask kind 0 uses them.
package status

class StatusItem

fun interface StatusListener {
    fun onStatus(i: StatusItem?, k: Int)
}
