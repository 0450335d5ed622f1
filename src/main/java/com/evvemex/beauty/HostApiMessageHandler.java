/*
 * Connects Flutter BasicMessageChannel messages to a FaceBeautyHostApi implementation. Each
 * channel gets its own handler instance, and the selector given at construction chooses which of
 * the 29 FaceBeautyHostApi.Companion.handleChannelN methods receives every message on that
 * channel. The handler keeps no per-message state, so one instance can serve any number of
 * messages. Decoding, calling the API and replying all happen inside the chosen companion method.
 */
package com.evvemex.beauty;

import io.flutter.plugin.common.BasicMessageChannel;

public final class HostApiMessageHandler implements BasicMessageChannel.MessageHandler {
    /**
     * Selector values 0 to 27 map to handleChannel0 to handleChannel27. Any other value, including
     * 28, negative numbers and anything above 28, lands in the default branch.
     */
    public final int selector;
    /**
     * The same API object is passed to every call this handler makes. The handler never replaces
     * it.
     */
    public final FaceBeautyHostApi api;

    /**
     * The API comes first and the selector second, which is the reverse of the field order, so
     * swapped arguments would not compile only if the types differ as they do here.
     */
    public HostApiMessageHandler(FaceBeautyHostApi hostApi, int selector) {
        this.selector = selector;
        this.api = hostApi;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // Message and reply are passed through untouched. This handler neither decodes message nor
        // answers reply, so replying is entirely up to the channel method.
        switch (this.selector) {
            // Each case ends with return, so exactly one companion method runs per message and no
            // case falls through to the next.
            case 0:
                FaceBeautyHostApi.Companion.handleChannel0(this.api, message, reply);
                return;
            case 1:
                FaceBeautyHostApi.Companion.handleChannel1(this.api, message, reply);
                return;
            case 2:
                FaceBeautyHostApi.Companion.handleChannel2(this.api, message, reply);
                return;
            case 3:
                FaceBeautyHostApi.Companion.handleChannel3(this.api, message, reply);
                return;
            case 4:
                FaceBeautyHostApi.Companion.handleChannel4(this.api, message, reply);
                return;
            case 5:
                FaceBeautyHostApi.Companion.handleChannel5(this.api, message, reply);
                return;
            case 6:
                FaceBeautyHostApi.Companion.handleChannel6(this.api, message, reply);
                return;
            case 7:
                FaceBeautyHostApi.Companion.handleChannel7(this.api, message, reply);
                return;
            case 8:
                FaceBeautyHostApi.Companion.handleChannel8(this.api, message, reply);
                return;
            case 9:
                FaceBeautyHostApi.Companion.handleChannel9(this.api, message, reply);
                return;
            case 10:
                FaceBeautyHostApi.Companion.handleChannel10(this.api, message, reply);
                return;
            case 11:
                FaceBeautyHostApi.Companion.handleChannel11(this.api, message, reply);
                return;
            case 12:
                FaceBeautyHostApi.Companion.handleChannel12(this.api, message, reply);
                return;
            case 13:
                FaceBeautyHostApi.Companion.handleChannel13(this.api, message, reply);
                return;
            case 14:
                FaceBeautyHostApi.Companion.handleChannel14(this.api, message, reply);
                return;
            case 15:
                FaceBeautyHostApi.Companion.handleChannel15(this.api, message, reply);
                return;
            case 16:
                FaceBeautyHostApi.Companion.handleChannel16(this.api, message, reply);
                return;
            case 17:
                FaceBeautyHostApi.Companion.handleChannel17(this.api, message, reply);
                return;
            case 18:
                FaceBeautyHostApi.Companion.handleChannel18(this.api, message, reply);
                return;
            case 19:
                FaceBeautyHostApi.Companion.handleChannel19(this.api, message, reply);
                return;
            case 20:
                FaceBeautyHostApi.Companion.handleChannel20(this.api, message, reply);
                return;
            case 21:
                FaceBeautyHostApi.Companion.handleChannel21(this.api, message, reply);
                return;
            case 22:
                FaceBeautyHostApi.Companion.handleChannel22(this.api, message, reply);
                return;
            case 23:
                FaceBeautyHostApi.Companion.handleChannel23(this.api, message, reply);
                return;
            case 24:
                FaceBeautyHostApi.Companion.handleChannel24(this.api, message, reply);
                return;
            case 25:
                FaceBeautyHostApi.Companion.handleChannel25(this.api, message, reply);
                return;
            case 26:
                FaceBeautyHostApi.Companion.handleChannel26(this.api, message, reply);
                return;
            case 27:
                FaceBeautyHostApi.Companion.handleChannel27(this.api, message, reply);
                return;
            // The default branch serves selector 28 and also any value that has no case of its
            // own. A selector outside 0 to 28 therefore sends its messages to handleChannel28
            // rather than failing.
            default:
                FaceBeautyHostApi.Companion.handleChannel28(this.api, message, reply);
                return;
        }
    }
}
