// Stand-in for a library's R8-renamed value holders, as app.dispatch.DispatchTask kinds 6, 9 to 11 use them.
package holders

import listeners.StateListener

class SharedSlot(var value: Any?)

class StateStore(var state: Any?, var poster: Any?) {
    /** Told of each state that a posted update carries. */
    var listener: StateListener? = null
}
