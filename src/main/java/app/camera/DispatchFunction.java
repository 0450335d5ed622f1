/*
 * Packs many one-argument functions into a single Function1 class, with kind choosing which body
 * invoke runs. Kinds 1 to 6 test a character: '-' twice, 'T' or 't', ':' twice, and a decimal
 * digit. Kinds 7 to 22, 25 and the default pass the argument to another method and return its
 * result. Kinds 0, 23, 24, 26 and 27 return constants, and kind 28 picks a dispatcher out of a
 * coroutine context element.
 */
package app.camera;

import android.content.res.Resources;

import com.evdedex.rtc.AgoraEventRouter;
import com.evdedex.rtc.AgoraRtcController;
import com.evdedex.rtc.AgoraRtcEventEmitter;
import com.cybelor.live.bridge.CallNotificationHostApiImpl;
import com.cybelor.live.bridge.CallNotificationHostApiImpl$handleActionIntent$1;
import com.cybelor.live.bridge.EnvironmentGateHostApiImpl;
import com.cybelor.live.bridge.SystemCallStateHostApiImpl;
import com.evvemex.beauty.FaceBeautyPlugin;
import com.evvemex.beauty.FaceBeautyRtcBridge;
import com.evvemex.beauty.texture.output.EglRecordingEncoder;
import com.google.firebase.sessions.FirebaseSessionsComponent;

import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtm.impl.AgoraRtmHostApiImpl$createCallEventListener$1;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineDispatcher;

public final class DispatchFunction implements Function1 {
    public final int kind;

    public DispatchFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((Unit) obj).getClass();
                return Boolean.TRUE;
            case 1: {
                char ch = ((Character) obj).charValue();
                return Boolean.valueOf(ch == '-');
            }
            case 2: {
                char ch = ((Character) obj).charValue();
                return Boolean.valueOf(ch == '-');
            }
            case 3: {
                char ch = ((Character) obj).charValue();
                if (ch != 'T' && ch != 't') {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            case 4: {
                char ch = ((Character) obj).charValue();
                return Boolean.valueOf(ch == ':');
            }
            case 5: {
                char ch = ((Character) obj).charValue();
                return Boolean.valueOf(ch == ':');
            }
            case 6: {
                char ch = ((Character) obj).charValue();
                // ':' is the character right after '9' in ASCII, so this range accepts exactly '0'
                // through '9'.
                return Boolean.valueOf(ch >= '0' && ch < ':');
            }
            case 7:
                return AgoraEventRouter.postOnMainLooper((Function0) obj);
            case 8:
                return AgoraRtcController.runAction((Function0) obj);
            case 9:
                return AgoraRtcController.applyEngineConfig((RtcEngineConfig) obj);
            case 10:
                return AgoraRtcController.applyEngineSettings((RtcEngine) obj);
            case 11:
                return AgoraRtcEventEmitter.postAction((Function0) obj);
            case 12:
                return CallNotificationHostApiImpl.ignoreActionResult((di.p_2) obj);
            case 13:
                return CallNotificationHostApiImpl.ignoreDismissResult((di.p_2) obj);
            case 14:
                return CallNotificationHostApiImpl$handleActionIntent$1.ignoreDismissCallbackResult((di.p_2) obj);
            case 15:
                return EnvironmentGateHostApiImpl.toHexByte((Byte) obj);
            case 16:
                return SystemCallStateHostApiImpl.discard((di.p_2) obj);
            case 17:
                return FaceBeautyPlugin.unitResultIgnoringValue((di.p_2) obj);
            case 18:
                return FaceBeautyPlugin.unitResultForFaceDetected((di.p_2) obj);
            case 19:
                return FaceBeautyPlugin.unitResultForStatusCallback((di.p_2) obj);
            case 20:
                return FaceBeautyRtcBridge.ignoreMessage((String) obj);
            case 21:
                return EglRecordingEncoder.ignoreVoidResult((Void) obj);
            case 22:
                return FirebaseSessionsComponent.MainModule.Companion.c((w2.b_2) obj);
            case 23:
                ((Resources) obj).getClass();
                return Boolean.FALSE;
            case 24:
                ((Resources) obj).getClass();
                return Boolean.TRUE;
            case 25:
                return d0.f_2.b(obj);
            case 26:
                ((List) obj).getClass();
                return Unit.INSTANCE;
            case 27: {
                // The Void argument is only cast, never used, and the same stored value is
                // returned each time.
                Void unused = (Void) obj;
                return d1.i_2.b;
            }
            case 28: {
                CoroutineContext.Element element = (CoroutineContext.Element) obj;
                // An element that is not a CoroutineDispatcher yields null rather than an
                // exception.
                return element instanceof CoroutineDispatcher ? (CoroutineDispatcher) element : null;
            }
            default:
                // Every kind not matched above ends up here, not only 29.
                return AgoraRtmHostApiImpl$createCallEventListener$1.onRemoteReceivedNoop((di.p_2) obj);
        }
    }
}
