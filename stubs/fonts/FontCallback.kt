// Stand-in for androidx's font callback (R8-renamed), as app.dispatch.DispatchTask kind 25 uses it.
package fonts

import android.graphics.Typeface

fun interface FontCallback {
    fun onFontLoaded(t: Typeface?)
}
