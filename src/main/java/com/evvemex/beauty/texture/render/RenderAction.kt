/*
 * Packages a ref, a renderer and an integer mode as a no-argument function: mode 0 runs
 * performRenderAction, and every other value, negative included, runs performDefaultRenderAction.
 */
package com.evvemex.beauty.texture.render

import kotlin.jvm.internal.w_2

class RenderAction(
    private val ref: w_2,
    private val renderer: OffscreenRenderer,
    private val mode: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // The mode selects which of the renderer's actions runs.
        return when (mode) {
            0 -> OffscreenRenderer.performRenderAction(ref, renderer)

            else -> OffscreenRenderer.performDefaultRenderAction(ref, renderer)
        }
    }
}
