// Stand-in for ExoPlayer's R8-renamed connectivity receiver, as app.dispatch.DispatchTask kinds 7 and 8 use it.
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.dispatch.DispatchTask

class ChangeReceiver(val owner: Any?, private val k: Int) : BroadcastReceiver() {
    /** A connectivity change runs the type detection of DispatchTask kind 8. */
    override fun onReceive(context: Context, intent: Intent) {
        DispatchTask(8, this, context).run()
    }
}
