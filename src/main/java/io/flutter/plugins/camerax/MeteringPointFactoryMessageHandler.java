/*
 * Hands each channel message, with its reply callback and the stored PigeonApiMeteringPointFactory
 * backend, to one of two companion routines. Kind 0 chooses a and every other value chooses b.
 */
package io.flutter.plugins.camerax;

import io.flutter.plugin.common.BasicMessageChannel;

public final class MeteringPointFactoryMessageHandler implements BasicMessageChannel.MessageHandler {
    public final int kind;

    public final PigeonApiMeteringPointFactory backend;

    public MeteringPointFactoryMessageHandler(PigeonApiMeteringPointFactory backend, int kind) {
        this.kind = kind;

        this.backend = backend;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply callback) {
        switch (kind) {
            case 0: ((PigeonApiMeteringPointFactory.Companion) null).a(backend, message, callback); break;
            default: ((PigeonApiMeteringPointFactory.Companion) null).b(backend, message, callback); break;
        }
    }
}
