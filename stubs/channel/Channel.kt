// Stand-in for a library's R8-renamed message channel, as app.dispatch.DispatchTask kind 16 uses it.
package channel

class ChannelMessage

object ChannelDispatcher {
    /** Receives every delivered message; none is kept when it is unset. */
    var receiver: ((ChannelMessage?) -> Unit)? = null

    fun deliver(m: ChannelMessage?) {
        receiver?.invoke(m)
    }
}
