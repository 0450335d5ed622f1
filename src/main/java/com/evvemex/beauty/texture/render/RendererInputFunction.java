/*
 * Binds an OffscreenRenderer and one CameraOesInput into a no-argument callback. Opcode 0 calls
 * forwardReleaseCameraInput and any other value calls forwardPrepareCameraInputRelease, returning
 * the forwarded result.
 */
package com.evvemex.beauty.texture.render;

import functions.Function0;

public final class RendererInputFunction implements Function0 {

    public final int opcode;
    public final OffscreenRenderer renderer;
    public final CameraOesInput input;

    public RendererInputFunction(OffscreenRenderer renderer, CameraOesInput input, int opcode) {
        this.opcode = opcode;
        this.renderer = renderer;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        switch (this.opcode) {
            case 0:
                return OffscreenRenderer.forwardReleaseCameraInput(this.renderer, this.input);
            // Default covers every opcode except 0.
            default:
                return OffscreenRenderer.forwardPrepareCameraInputRelease(this.renderer,
                        this.input);
        }
    }
}
