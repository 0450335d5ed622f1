/*
 * Binds a channel message handler to a PreviewHostApi backend. It forwards each incoming message
 * and its reply callback to one of six static routines on PreviewHostApi. The kind given at
 * construction decides which, so each routine needs its own instance.
 */
package io.flutter.plugins.camerax;

import io.flutter.plugin.common.BasicMessageChannel;

public final class PreviewMessageHandler implements BasicMessageChannel.MessageHandler {
    public final int kind;

    public final GeneratedCameraXLibrary.PreviewHostApi backend;

    public PreviewMessageHandler(GeneratedCameraXLibrary.PreviewHostApi backend, int kind) {
        this.kind = kind;

        this.backend = backend;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply callback) {
        // Kinds 0 to 4 select e, d, a, f and c in that order; any other value selects b.
        switch (kind) {
            case 0: GeneratedCameraXLibrary.PreviewHostApi.e(backend, message, callback); break;
            case 1: GeneratedCameraXLibrary.PreviewHostApi.d(backend, message, callback); break;
            case 2: GeneratedCameraXLibrary.PreviewHostApi.a(backend, message, callback); break;
            case 3: GeneratedCameraXLibrary.PreviewHostApi.f(backend, message, callback); break;
            case 4: GeneratedCameraXLibrary.PreviewHostApi.c(backend, message, callback); break;
            default: GeneratedCameraXLibrary.PreviewHostApi.b(backend, message, callback); break;
        }
    }
}
