/*
 * Packs a target, a boolean and an opcode into a no-argument callback so a face-mask step can run
 * later with that flag. invoke casts the target to the type its branch expects, so a mismatched
 * pair fails with ClassCastException.
 */
package com.evvemex.beauty.texture.render;

import com.evvemex.beauty.texture.pipeline.OffscreenRenderPipeline;

import functions.Function0;

/**
 * Function that forwards a captured boolean to a receiver method selected by opcode.
 */
public final class ArgumentFunction implements Function0 {

    public final int opcode;
    public final Object target;
    public final boolean flag;

    public ArgumentFunction(Object target, boolean flag, int opcode) {
        this.opcode = opcode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        switch (this.opcode) {
            case 0:
                return OffscreenRenderer.forwardApplyFaceMask((OffscreenRenderer) this.target,
                        this.flag);
            case 1:
                return OffscreenRenderer.forwardPrepareFaceMask((OffscreenRenderer) this.target,
                        this.flag);
            // Every opcode other than 0 and 1 lands here, negatives included.
            default:
                return OffscreenRenderPipeline.prepareFaceMaskTask(
                        (OffscreenRenderPipeline) this.target, this.flag);
        }
    }
}
