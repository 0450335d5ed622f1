// Stand-in for ExoPlayer's R8-renamed listener update, as app.dispatch.DispatchTask kind 12 uses it.
package sync

import listeners.StateListener

object StateSync {
    /** Hands the value to the listener, when there is one. */
    fun apply(l: Any?, s: Any?) {
        (l as? StateListener)?.onState(s)
    }
}
