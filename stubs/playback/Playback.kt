// Stand-in for ExoPlayer's R8-renamed network type observer, wake lock manager and poster, as app.dispatch.DispatchTask kinds 6 to 12 use them.
package playback

import android.content.Context
import android.os.Handler
import holders.StateStore

class HandlerPoster(val handler: Handler) {
    fun post(r: Runnable) {
        handler.post(r)
    }
}

class NetworkTypeTracker {
    /** Takes a reported network type code; nothing on this host reads it back. */
    fun updateType(t: Int) {
    }
}

object DisplayTypeResolver {
    /** Without the telephony display info of a device, the code-5 type stands as reported. */
    fun resolve(c: Context, t: NetworkTypeTracker) {
        t.updateType(5)
    }
}

/** Hands a posted state to the store's listener. */
class StateRunnable(private val s: StateStore, private val v: Any?, private val k: Int) : Runnable {
    override fun run() {
        s.listener?.onState(v)
    }
}

class WakeLockController(val slot: Any?)
