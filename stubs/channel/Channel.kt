// Stand-in for a library's R8-renamed message channel, as app.dispatch.DispatchTask kind 16 uses it.
package channel

class ChannelMessage

object ChannelDispatcher {
    /** No receiver listens on this host, so a delivered message is dropped. */
    fun deliver(m: ChannelMessage?) {
    }
}
