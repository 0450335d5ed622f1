/*
 * Packs many small one-argument functions into one class: invoke switches on the index fixed at
 * construction and runs that branch on value. Indexes 1 to 6 test single characters, and 7 to 20,
 * 23 and 27 onward forward to other helpers. The rest return constants or simple checks. In a
 * branch that casts, a value of the wrong type throws ClassCastException.
 */
package app.camera.control;

import android.content.res.Resources;

import com.evdedex.rtc.AgoraEventRouter;
import com.evdedex.rtc.AgoraRtcController;
import com.evdedex.rtc.AgoraRtcEventEmitter;
import com.cybelor.live.bridge.EnvironmentGateHostApiImpl;
import com.evvemex.beauty.FaceBeautyPlugin;
import com.evvemex.beauty.FaceBeautyRtcBridge;
import com.evvemex.beauty.texture.output.EglVideoRecorder;
import com.google.firebase.sessions.FirebaseSessionsComponent;

import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtm.impl.AgoraRtmHostApiImpl$createCallEventListener$1;

import java.util.List;

/**
 * Single-argument function whose body is selected by {@code index}.
 */
public final class FunctionDispatcher implements ri.l_2 {
    public final int index;

    public FunctionDispatcher(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object value) {
        switch (index) {
            case 0:
                ((di.f0_2) value).getClass();
                return Boolean.TRUE;
            case 1:
                // Indexes 1 and 2 apply the same test for '-', and 4 and 5 likewise for ':'.
                return ((Character) value).charValue() == '-';
            case 2:
                return ((Character) value).charValue() == '-';
            case 3: {
                char c = (Character) value;
                // Accepts T in either case.
                return c == 'T' || c == 't';
            }
            case 4:
                return ((Character) value).charValue() == ':';
            case 5:
                return ((Character) value).charValue() == ':';
            case 6: {
                char digit = (Character) value;
                // 58 is the code just past '9', so only '0' through '9' pass: '5' (53) gives true
                // and ':' (58) gives false.
                return '0' <= digit && digit < 58;
            }
            case 7:
                return AgoraEventRouter.dispatch((ri.a_2) value);
            case 8:
                return AgoraRtcController.postToMain((ri.a_2) value);
            case 9:
                return AgoraRtcController.createRtcEngine((RtcEngineConfig) value);
            case 10:
                return AgoraRtcController.createCustomVideoTrack((RtcEngine) value);
            case 11:
                return AgoraRtcEventEmitter.postToMain((ri.a_2) value);
            case 12:
                return EnvironmentGateHostApiImpl.fromByte((Byte) value);
            case 13:
                return FaceBeautyPlugin.ignoreFaceDetectedResult((di.p_2) value);
            case 14:
                return FaceBeautyPlugin.ignoreCallRecordingErrorResult((di.p_2) value);
            case 15:
                return FaceBeautyPlugin.ignoreResult((di.p_2) value);
            case 16:
                return FaceBeautyPlugin.ignoreCallRecordingSavedResult((di.p_2) value);
            case 17:
                return FaceBeautyPlugin.ignoreCallRecordingStartedResult((di.p_2) value);
            case 18:
                return FaceBeautyRtcBridge.handleString((String) value);
            case 19:
                return EglVideoRecorder.noopTimestamp((Long) value);
            case 20:
                return FirebaseSessionsComponent.MainModule.Companion.c((w2.b_2) value);
            case 21:
                ((Resources) value).getClass();
                // Indexes 21 and 22 ignore the Resources content and return FALSE and TRUE
                // respectively; the cast still throws for a value that is not Resources.
                return Boolean.FALSE;
            case 22:
                ((Resources) value).getClass();
                return Boolean.TRUE;
            case 23:
                return d0.f_2.b(value);
            case 24:
                ((List) value).getClass();
                // Index 24 only casts the value to List and returns di.f0_2.a, and index 25
                // ignores its argument entirely.
                return di.f0_2.a;
            case 25:
                return d1.i_2.b;
            case 26: {
                hi.e_2 element = (hi.e_2) value;
                // Narrows a context element to ej.x_2, giving null for any other element.
                return element instanceof ej.x_2 ? (ej.x_2) element : null;
            }
            case 27:
                return AgoraRtmHostApiImpl$createCallEventListener$1.n((di.p_2) value);
            case 28:
                return AgoraRtmHostApiImpl$createCallEventListener$1.d((di.p_2) value);
            default:
                // Every index from 29 up, and any negative index, lands here.
                return AgoraRtmHostApiImpl$createCallEventListener$1.q((di.p_2) value);
        }
    }
}
