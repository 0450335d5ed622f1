// Stand-in for ExoPlayer's R8-renamed Util.SDK_INT, as app.dispatch.DispatchTask kinds 19 and 20 read it.
package platform

import android.os.Build

object PlatformInfo {
    val level: Int = Build.VERSION.SDK_INT
}
