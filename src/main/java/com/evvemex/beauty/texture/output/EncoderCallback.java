/*
 * Adapts encoder events to the single-argument l_2 interface so they can be passed as callbacks.
 * Selectors 0 to 2 route a MediaFormat change, an encoded sample or an error string to the target
 * EglRecordingEncoder, and any other selector reports a created encoder to the
 * RecordingCoordinator. The argument is cast to the type its branch expects, so a callback built
 * for one selector must only be invoked with that event's value.
 */
package com.evvemex.beauty.texture.output;

import android.media.MediaFormat;

import com.evvemex.beauty.texture.output.audio.RecorderAudioEncoder;

import ri.l_2;

/**
 * 编码器内部状态转为接口回调。
 */
public final class EncoderCallback implements l_2 {

    /**
     * Holds an EglRecordingEncoder for selectors 0 to 2 and a RecordingCoordinator otherwise.
     */
    public final Object target;

    public final int selector;

    public EncoderCallback(Object target, int selector) {
        this.target = target;
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (selector) {
            case 0:
                {
                    final var arg2 = (EglRecordingEncoder) target;
                    final var arg1 = (MediaFormat) arg;
                    return EglRecordingEncoder.onFormatChanged(arg2, arg1);
                }
            case 1:
                {
                    final var arg2 = (EglRecordingEncoder) target;
                    final var arg1 = (RecorderAudioEncoder.EncodedSample) arg;
                    return EglRecordingEncoder.onEncodedSample(arg2, arg1);
                }
            case 2:
                {
                    final var arg2 = (EglRecordingEncoder) target;
                    final var arg1 = (String) arg;
                    return EglRecordingEncoder.onEncoderError(arg2, arg1);
                }
            default:
                {
                    final var arg2 = (RecordingCoordinator) target;
                    final var arg1 = (EglRecordingEncoder) arg;
                    return RecordingCoordinator.onEncoderCreated(arg2, arg1);
                }
        }
    }
}
