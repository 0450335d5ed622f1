/*
 * Forwards channel messages for a PigeonApiPendingRecording backend, with their reply callbacks,
 * to one of three companion routines. Each instance serves only the routine its kind selects.
 */
package io.flutter.plugins.camerax;

import io.flutter.plugin.common.BasicMessageChannel;

public final class PendingRecordingMessageHandler implements BasicMessageChannel.MessageHandler {
    public final int kind;

    public final PigeonApiPendingRecording backend;

    public PendingRecordingMessageHandler(PigeonApiPendingRecording backend, int kind) {
        this.kind = kind;

        this.backend = backend;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply callback) {
        // 0 runs b and 1 runs a; every other value runs c.
        switch (kind) {
            case 0: ((PigeonApiPendingRecording.Companion) null).b(backend, message, callback); break;
            case 1: ((PigeonApiPendingRecording.Companion) null).a(backend, message, callback); break;
            default: ((PigeonApiPendingRecording.Companion) null).c(backend, message, callback); break;
        }
    }
}
