/*
 * Posted work for an EncoderSession. Kind 0 only requires the owner to be non-null, and every
 * other kind calls shutdown on it.
 */
package app.camera.pipeline;

public final class ShutdownTask implements Runnable {

    public final int kind;

    public final EncoderSession owner;

    public ShutdownTask(EncoderSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.getClass();
                return;
            default:
                this.owner.shutdown();
                return;
        }
    }
}
