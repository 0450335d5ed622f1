// Stand-in for a library's R8-renamed inset consumer, as app.dispatch.DispatchTask kind 1 uses it.
package callbacks

import insets.InsetRefreshTask

fun interface InsetConsumer {
    fun accept(t: InsetRefreshTask?)
}
