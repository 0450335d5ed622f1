// Stand-in for an R8-renamed state function, as app.dispatch.DispatchTask kind 6 uses it.
package com.yalantis.ucrop

fun interface a_2 {
    fun apply_2(s: Any?): Any?
}
