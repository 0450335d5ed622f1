/*
 * Lets an EglRecordingEncoder's stop or release be posted as a Runnable: selector 0 stops it on
 * the encoder thread, and any other value releases it there.
 */
package com.evvemex.beauty.texture.output;

/**
 * 按 selector 调用编码器操作。
 */
public final class EncoderActionRunnable implements Runnable {

    public final EglRecordingEncoder encoder;

    public final int selector;

    public EncoderActionRunnable(EglRecordingEncoder encoder, int selector) {
        this.encoder = encoder;
        this.selector = selector;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                {
                    EglRecordingEncoder.stopOnEncoderThread(encoder);
                    break;
                }
            // Release is the fallback, so an unexpected selector releases the encoder rather than
            // stopping it.
            default:
                {
                    EglRecordingEncoder.releaseOnEncoderThread(encoder);
                    break;
                }
        }
    }
}
