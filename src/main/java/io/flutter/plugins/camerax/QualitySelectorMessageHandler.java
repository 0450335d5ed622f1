/*
 * Forwards each channel message and reply callback for a QualitySelectorHostApi backend to one of
 * two static routines: kind 0 selects b and any other value selects a.
 */
package io.flutter.plugins.camerax;

import io.flutter.plugin.common.BasicMessageChannel;

public final class QualitySelectorMessageHandler implements BasicMessageChannel.MessageHandler {
    public final int kind;

    public final GeneratedCameraXLibrary.QualitySelectorHostApi backend;

    public QualitySelectorMessageHandler(GeneratedCameraXLibrary.QualitySelectorHostApi backend, int kind) {
        this.kind = kind;

        this.backend = backend;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply callback) {
        switch (kind) {
            case 0: GeneratedCameraXLibrary.QualitySelectorHostApi.b(backend, message, callback); break;
            default: GeneratedCameraXLibrary.QualitySelectorHostApi.a(backend, message, callback); break;
        }
    }
}
