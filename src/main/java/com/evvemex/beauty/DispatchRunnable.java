/*
 * Packages a call as a Runnable so it can be posted to an executor or handler later. The selector
 * picks one of several targets, and each case casts the receiver and obj fields back to that
 * target's types and passes the stored long along. A case either forwards to a static method or,
 * for cases 3 to 5, does its own short piece of work. Nothing is returned, so results and failures
 * stay inside each case.
 */
package com.evvemex.beauty;

import a0.r1_2;
import a0.u1_2;

import android.hardware.camera2.CameraCaptureSession;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundExecutor;

import java.util.Objects;

import org.json.JSONObject;

import app.support.s_2;

import s4.d0_2;

import w3.f0_2;
import w3.g0_2;
import w3.z_2;

public final class DispatchRunnable implements Runnable {
    public final int selector;
    public final Object obj;
    public final Object receiver;
    public final long value;

    /**
     * Argument order differs from field order: value comes before receiver, and extra is kept in
     * obj.
     */
    public DispatchRunnable(int selector, long value, Object receiver, Object extra) {
        this.selector = selector;
        this.receiver = receiver;
        this.value = value;
        this.obj = extra;
    }

    /**
     * Fixes selector 1, the Crashlytics path that calls CrashlyticsCore.e with the value and
     * string.
     */
    public DispatchRunnable(CrashlyticsCore crashlyticsCore, long value, String extra) {
        this.selector = 1;
        this.receiver = crashlyticsCore;
        this.value = value;
        this.obj = extra;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                FaceBeautySdkInitializer.handleBytes((FaceBeautySdkInitializer) this.receiver, (byte[]) this.obj, this.value);
                return;
            case 1:
                CrashlyticsCore.e((CrashlyticsCore) this.receiver, this.value, (String) this.obj);
                return;
            case 2:
                FlutterFirebaseMessagingBackgroundExecutor.b((FlutterFirebaseMessagingBackgroundExecutor) this.receiver,
                        (FlutterLoader) this.obj, this.value);
                return;
            case 3:
                r9.f_2 host = (r9.f_2) this.receiver;
                String jsonString = (String) this.obj;
                // These checks sit outside the try block, so a null string or host throws instead
                // of falling back to the default event.
                Objects.requireNonNull(jsonString);
                Objects.requireNonNull(host);
                r9.e_2 initEvent;
                try {
                    JSONObject json = new JSONObject(jsonString);
                    boolean isSuccess = json.optBoolean("isSuccess", false);
                    // A missing key or an explicit JSON null both give an empty message.
                    // Unparsable text makes the catch build an event with an empty message and
                    // false.
                    String message = json.isNull("message") ? "" : json.optString("message");
                    initEvent = new r9.e_2(Objects.requireNonNull(message), isSuccess);
                } catch (Exception e) {
                    initEvent = new r9.e_2("", false);
                }
                host.i = initEvent.b;
                // host.a receives the stored long, a fixed event name and text, and initEvent.a,
                // whether the parse succeeded or not.
                host.a(this.value, "garrimex_init_failed", "SDK INITIALIZATION isSuccess=false", initEvent.a);
                return;
            case 4:
                z_2 holder = ((d0_2) this.receiver).b;
                f0_2 target = holder.a;
                x3.d_2 collector = target.t;
                x3.a_2 eventTime = collector.k();
                // Event code 26 is logged first. The listener notification that follows happens
                // only when target.U is the very same object as obj, since == compares references.
                collector.l(eventTime, 26, new g0_2(eventTime, this.obj, this.value));
                if (target.U == this.obj) {
                    target.n.e(26, new r5.d_2(20));
                }
                return;
            case 5:
                s_2 callbackHolder = (s_2) this.receiver;
                // Per the Camera2 callback signature, -1 is passed as the sequence id and the
                // stored value as the frame number.
                callbackHolder.a.onCaptureSequenceCompleted((CameraCaptureSession) this.obj, -1, this.value);
                return;
            default:
                ((r1_2) this.receiver).h((u1_2) this.obj, this.value);
                return;
        }
    }
}
