// Stand-in for a request library's R8-renamed queue, as app.dispatch.DispatchTask kind 28 uses it.
package requests

class QueuedRequest

fun interface RequestQueue {
    fun submit(r: QueuedRequest?)
}
