/*
 * Defers one OffscreenRenderer step as a no-argument callback. Opcode 0 calls
 * forwardCheckFaceResources, 1 calls forwardActivatePipeline, and any other value calls
 * forwardInitFaceTracker, returning that method's result.
 */
package com.evvemex.beauty.texture.render;

import functions.Function0;

/**
 * Function whose opcode selects which renderer step runs.
 */
public final class RendererFunction implements Function0 {

    public final int opcode;
    public final OffscreenRenderer renderer;

    public RendererFunction(OffscreenRenderer renderer, int opcode) {
        this.opcode = opcode;
        this.renderer = renderer;
    }

    @Override
    public final Object invoke() {
        switch (this.opcode) {
            case 0:
                return OffscreenRenderer.forwardCheckFaceResources(this.renderer);
            case 1:
                return OffscreenRenderer.forwardActivatePipeline(this.renderer);
            // Every opcode except 0 and 1 falls here.
            default:
                return OffscreenRenderer.forwardInitFaceTracker(this.renderer);
        }
    }
}
