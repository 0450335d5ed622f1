/*
 * Keeps a single AgoraRtcController in a static field shared by all callers: acquire fills it,
 * release clears it, and the other methods forward to it. Each forwarder reads the field once into
 * a local, so a concurrent release cannot null it between the check and the call. With no
 * controller held, every forwarder returns null. acquire and release both lock the class, so
 * creating and clearing never interleave.
 */
package com.evdedex.rtc;

import android.opengl.EGLContext;

import io.agora.rtc2.RtcEngine;

import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class AgoraEngineHolder {

    /**
     * Volatile so the forwarders, which read without the lock, see the value last written by
     * acquire or release.
     */
    private static volatile AgoraRtcController controller;

    private AgoraEngineHolder() {
    }

    public static final AgoraEngineHolder INSTANCE = new AgoraEngineHolder();

    /**
     * Creates at most one controller. The factory runs only while none is held, and the lock
     * prevents two threads from both creating one. A null factory throws NullPointerException.
     */
    // Static, as the Kotlin callers call it (they see this holder as a Kotlin object).
    public static synchronized AgoraRtcController acquire(
            Function0<AgoraRtcController> factory
    ) {
        factory.getClass();
        AgoraRtcController agoraRtcController = controller;
        if (agoraRtcController == null) {
            Object invoke = factory.invoke();
            AgoraRtcController created = (AgoraRtcController) invoke;
            controller = created;
            agoraRtcController = (AgoraRtcController) invoke;
        }
        return agoraRtcController;
    }

    public static Integer pushTextureFrame(int texId, int width, int height, int timestampUs, EGLContext eglContext, boolean flipYInput) {
        AgoraRtcController agoraRtcController = controller;
        if (agoraRtcController != null) {
            return agoraRtcController.pushTextureFrame(texId, width, height, timestampUs, eglContext, flipYInput);
        }
        return null;
    }

    public static Integer getCustomVideoTrackId() {
        AgoraRtcController agoraRtcController = controller;
        if (agoraRtcController != null) {
            return agoraRtcController.getCustomVideoTrackId();
        }
        return null;
    }

    public static RtcEngine getEngine() {
        AgoraRtcController agoraRtcController = controller;
        if (agoraRtcController != null) {
            return agoraRtcController.getEngine();
        }
        return null;
    }

    // Takes and returns the function types of AgoraRecordAudioObserver.subscribe.
    public static Function0<Unit> subscribeRecordedAudio(Function3<ByteBuffer, Integer, Long, Unit> listener) {
        AgoraRecordAudioObserver recordAudioObserver;
        listener.getClass();
        AgoraRtcController agoraRtcController = controller;
        // Returns null both when no controller is held and when the held controller has no
        // record-audio observer, so a null result does not tell the caller which case happened.
        if (agoraRtcController == null || (recordAudioObserver = agoraRtcController.getRecordAudioObserver()) == null) {
            return null;
        }
        return recordAudioObserver.subscribe(listener);
    }

    /**
     * Compares by identity: only the instance currently held can clear the field, so a caller
     * holding an older controller gets false and leaves a newer one in place.
     */
    public static synchronized boolean release(AgoraRtcController controller2) {
        // A null argument throws NullPointerException before the field is read.
        controller2.getClass();
        if (controller != controller2) {
            return false;
        }
        controller = null;
        return true;
    }
}
