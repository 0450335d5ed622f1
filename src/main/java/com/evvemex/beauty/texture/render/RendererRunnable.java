/*
 * Wraps one OffscreenRenderer task as a Runnable so it can be posted. Opcode 0 calls
 * forwardReleaseAsync, and any other value calls forwardCleanupFailedStart.
 */
package com.evvemex.beauty.texture.render;

/**
 * Runnable whose opcode selects which renderer task runs.
 */
public final class RendererRunnable implements Runnable {

    public final int opcode;
    public final OffscreenRenderer renderer;

    public RendererRunnable(OffscreenRenderer renderer, int opcode) {
        this.opcode = opcode;
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                OffscreenRenderer.forwardReleaseAsync(this.renderer);
                break;
            default:
                OffscreenRenderer.forwardCleanupFailedStart(this.renderer);
                break;
        }
    }
}
