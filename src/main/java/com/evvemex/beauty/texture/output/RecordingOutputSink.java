/*
 * Receives encoder output for recording: video and audio formats, encoded samples with
 * presentation time and flags, encoder failures tied to a call id, and audio completion.
 */
package com.evvemex.beauty.texture.output;

import android.media.MediaFormat;

public interface RecordingOutputSink {

    void onEncoderFailure(
            String callId,
            String message
    );

    void onVideoFormat(
            final MediaFormat format
    );

    void onAudioFormat(
            final MediaFormat format
    );

    void onVideoSample(
            final byte[] data,
            final long presentationTimeUs,
            final int flags
    );

    void onAudioSample(
            final byte[] data,
            final long presentationTimeUs,
            final int flags
    );

    /**
     * The default body is empty, so implementations need not handle input sequence numbers.
     */
    default void onVideoInput(
            final long sequence
    ) {
    }

    void onAudioCompleted();
}
