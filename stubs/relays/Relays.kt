// Stand-in for a library's R8-renamed surface relay, as app.dispatch.DispatchTask kinds 19 and 20 use it.
package relays

import android.view.Surface
import surfaces.SurfaceEvent

interface SurfaceConsumer {
    fun onSurface(s: Surface?)
    fun onEvent(e: SurfaceEvent?)
}

class SurfaceRelay(val consumer: SurfaceConsumer)
