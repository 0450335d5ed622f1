/*
 * Routes a message arriving on a BasicMessageChannel to one of three PigeonApiLiveData.Companion
 * routines. Each gets the stored backend with the message and its reply callback, and the kind
 * fixed at construction decides which routine runs.
 */
package io.flutter.plugins.camerax;

import io.flutter.plugin.common.BasicMessageChannel;

public final class LiveDataMessageHandler implements BasicMessageChannel.MessageHandler {
    public final int kind;

    public final PigeonApiLiveData backend;

    public LiveDataMessageHandler(PigeonApiLiveData backend, int kind) {
        this.kind = kind;

        this.backend = backend;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply callback) {
        // 0 runs a and 1 runs c; any other value runs b.
        switch (kind) {
            case 0: ((PigeonApiLiveData.Companion) null).a(backend, message, callback); break;
            case 1: ((PigeonApiLiveData.Companion) null).c(backend, message, callback); break;
            default: ((PigeonApiLiveData.Companion) null).b(backend, message, callback); break;
        }
    }
}
