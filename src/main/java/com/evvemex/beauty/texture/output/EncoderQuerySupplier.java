/*
 * Turns each encoder lifecycle step into a zero-argument a_2 so it can be queued or composed.
 * Selectors 1 to 10 prepare, start, drain, end and release, taking the video encoder on odd
 * numbers and the audio encoder on even ones. Selector 0 and every value outside 0 to 10 instead
 * finish audio through CallRecordingSession or EglVideoRecorder. Each invoke returns the static
 * method's result unchanged.
 */
package com.evvemex.beauty.texture.output;

import ri.a_2;

/**
 * 按 selector 调用编码器相关操作。
 */
public final class EncoderQuerySupplier implements a_2 {

    public final EglRecordingEncoder encoder;

    public final int selector;

    public EncoderQuerySupplier(EglRecordingEncoder encoder, int selector) {
        this.encoder = encoder;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 1:
                {
                    return EglRecordingEncoder.prepareVideoEncoder(encoder);
                }
            case 2:
                {
                    return EglRecordingEncoder.prepareAudioEncoder(encoder);
                }
            case 3:
                {
                    return EglRecordingEncoder.startVideoEncoder(encoder);
                }
            case 4:
                {
                    return EglRecordingEncoder.startAudioEncoder(encoder);
                }
            case 5:
                {
                    return EglRecordingEncoder.drainVideoOutput(encoder);
                }
            case 6:
                {
                    return EglRecordingEncoder.drainAudioOutput(encoder);
                }
            case 7:
                {
                    return EglRecordingEncoder.signalVideoEnd(encoder);
                }
            case 8:
                {
                    return EglRecordingEncoder.signalAudioEnd(encoder);
                }
            case 9:
                {
                    return EglRecordingEncoder.releaseVideoEncoder(encoder);
                }
            case 10:
                {
                    return EglRecordingEncoder.releaseAudioEncoder(encoder);
                }
            // The default label sits before case 0, but Java matches cases by value, so selector 0
            // still reaches its own branch and only unlisted values land here.
            default:
                {
                    return EglVideoRecorder.runFinishAudio(encoder);
                }
            case 0:
                {
                    return CallRecordingSession.finishEncoderAudio(encoder);
                }
        }
    }
}
