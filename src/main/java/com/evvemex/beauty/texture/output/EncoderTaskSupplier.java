/*
 * Binds an encoder and an a_2 task into a new a_2 whose invoke runs the task through one of five
 * EglRecordingEncoder wrappers chosen by the selector. The task can run on the encoder thread, as
 * a video or audio task, guarded, or as the final task, the last being the fallback for any
 * selector outside 0 to 3. The wrapper's result is returned as is.
 */
package com.evvemex.beauty.texture.output;

import ri.a_2;

/**
 * 在编码器上执行所给任务。
 */
public final class EncoderTaskSupplier implements a_2 {

    public final EglRecordingEncoder encoder;

    public final a_2 task;

    public final int selector;

    public EncoderTaskSupplier(EglRecordingEncoder encoder, a_2 task, int selector) {
        this.encoder = encoder;
        this.task = task;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    return EglRecordingEncoder.runOnEncoderThread(encoder, task);
                }
            case 1:
                {
                    return EglRecordingEncoder.runVideoTask(encoder, task);
                }
            case 2:
                {
                    return EglRecordingEncoder.runAudioTask(encoder, task);
                }
            case 3:
                {
                    return EglRecordingEncoder.runGuardedTask(encoder, task);
                }
            default:
                {
                    return EglRecordingEncoder.runFinalTask(encoder, task);
                }
        }
    }
}
