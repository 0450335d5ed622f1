/*
 * Binds a channel message handler to a ProcessCameraProviderHostApi backend. It forwards each
 * incoming message and its reply callback, unchanged, to one of six static routines on
 * ProcessCameraProviderHostApi. The kind fixed at construction decides which, so one instance
 * serves one routine.
 */
package io.flutter.plugins.camerax;

import io.flutter.plugin.common.BasicMessageChannel;

public final class ProcessCameraProviderMessageHandler implements BasicMessageChannel.MessageHandler {
    public final int kind;

    public final GeneratedCameraXLibrary.ProcessCameraProviderHostApi backend;

    public ProcessCameraProviderMessageHandler(GeneratedCameraXLibrary.ProcessCameraProviderHostApi backend, int kind) {
        this.kind = kind;

        this.backend = backend;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply callback) {
        // Kinds 0 to 4 select d, b, a, e and f in that order; anything else, such as 5 or -1,
        // selects c.
        switch (kind) {
            case 0: GeneratedCameraXLibrary.ProcessCameraProviderHostApi.d(backend, message, callback); break;
            case 1: GeneratedCameraXLibrary.ProcessCameraProviderHostApi.b(backend, message, callback); break;
            case 2: GeneratedCameraXLibrary.ProcessCameraProviderHostApi.a(backend, message, callback); break;
            case 3: GeneratedCameraXLibrary.ProcessCameraProviderHostApi.e(backend, message, callback); break;
            case 4: GeneratedCameraXLibrary.ProcessCameraProviderHostApi.f(backend, message, callback); break;
            default: GeneratedCameraXLibrary.ProcessCameraProviderHostApi.c(backend, message, callback); break;
        }
    }
}
