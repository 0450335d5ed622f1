/*
 * Receives the reply to a message sent to Flutter and forwards it, together with the held callback
 * and channel name, to one of fifteen static reply handlers chosen by the integer fixed at
 * construction. The handlers span NativeNotificationCallbackApi, EveHeaderFlutterApi,
 * FaceBeautyFlutterApi, PelbenixFlutterApi and RtmCallEventHandler, so this one class serves all
 * their replies. Nothing is processed here; each handler gets the three values unchanged.
 */
package com.cybelor.live.bridge.notification;

import com.zallavan.header.bridge.EveHeaderFlutterApi;
import com.evvemex.beauty.FaceBeautyFlutterApi;
import com.pelbenix.player.bridge.PelbenixFlutterApi;

import io.agora.rtm.bridge.RtmCallEventHandler;
import io.flutter.plugin.common.BasicMessageChannel;

import ri.l_2;

public final class NativeNotificationReply
        implements BasicMessageChannel.Reply {

    // Selects which reply handler this instance forwards to.
    public final int $kind;

    public final l_2 callback;

    /**
     * The channel name string is handed to the handler along with the reply, unchanged.
     */
    public final String channel;

    public NativeNotificationReply(l_2 callbackImpl, String channel, int i) {
        this.$kind = i;
        this.callback = callbackImpl;
        this.channel = channel;
    }

    @Override
    public final void reply(Object message) {
        switch ($kind) {
            case 0: {
                NativeNotificationCallbackApi.handleNotificationTapped(callback, channel, message);
                break;
            }
            case 1: {
                EveHeaderFlutterApi.handleSystemLanguageChanged(callback, channel, message);
                break;
            }
            case 2: {
                FaceBeautyFlutterApi.handleCameraStatusChangedReply(callback, channel, message);
                break;
            }
            case 3: {
                FaceBeautyFlutterApi.handleCallRecordingWindowResultReply(callback, channel, message);
                break;
            }
            case 4: {
                FaceBeautyFlutterApi.handleCameraErrorReply(callback, channel, message);
                break;
            }
            case 5: {
                FaceBeautyFlutterApi.handleFaceDetectedReply(callback, channel, message);
                break;
            }
            case 6: {
                FaceBeautyFlutterApi.handleBeautyParamsChangedReply(callback, channel, message);
                break;
            }
            case 7: {
                PelbenixFlutterApi.handleCompletedReply(callback, channel, message);
                break;
            }
            case 8: {
                PelbenixFlutterApi.handleErrorReply(callback, channel, message);
                break;
            }
            // Cases 9 to 13 and the default all go to RtmCallEventHandler; only the method called
            // differs.
            case 9: {
                RtmCallEventHandler.g(callback, channel, message);
                break;
            }
            case 10: {
                RtmCallEventHandler.a(callback, channel, message);
                break;
            }
            case 11: {
                RtmCallEventHandler.d(callback, channel, message);
                break;
            }
            case 12: {
                RtmCallEventHandler.b(callback, channel, message);
                break;
            }
            case 13: {
                RtmCallEventHandler.f(callback, channel, message);
                break;
            }
            // Kind 14 and any other value outside 0 to 13, negatives included, end up here, so a
            // new case must use a number that no existing caller passes for this handler.
            default: {
                RtmCallEventHandler.c(callback, channel, message);
                break;
            }
        }
    }
}
