/*
 * Wraps many small jobs as a single Runnable: kind picks the branch that run() executes, and
 * payload is cast to the type that branch needs. Branches pass coroutine scopes to a helper, shut
 * down executors, call camera, rendering, recording and other helpers, drain pending queues, count
 * down a latch and load an emoji typeface from a font provider. If the payload type does not match
 * the kind, the cast throws ClassCastException. Every Throwable, checked ones included, leaves
 * run() unchanged through sneakyThrow.
 */
package app.camera;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evdedex.rtc.AgoraRemoteView;
import com.evvemex.beauty.texture.camera.PreemptionRetryLadder;
import com.evvemex.beauty.texture.output.audio.RecorderAudioEncoder;
import com.evvemex.beauty.texture.render.CameraOesInput;
import com.faceunity.core.media.video.encoder.MediaVideoEncoder;
import com.google.android.gms.internal.firebase_auth_api.ji_2;
import com.google.firebase.installations.FirebaseInstallations;

import f0.CameraBackends;

import fe.lb_2;

import ge.a8_2;
import ge.i8_2;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class DeferredTask implements Runnable {

    public final int kind;
    public final Object payload;

    /**
     * This constructor sets kind to 26 whatever flag is, and that branch of run() only null-checks
     * the payload.
     */
    public DeferredTask(ji_2 payload, boolean flag) {
        this.kind = 26;
        this.payload = payload;
    }

    public DeferredTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Does nothing if loader.u is already null, checked under loader.d. Otherwise it fetches the
     * font info and turns a non-zero result into a RuntimeException. It then builds a Typeface and
     * a mapped font buffer and wraps both in a DataHolder. Success goes to callback.b and any
     * failure to callback.a. The callback is read again under the lock each time, so it is only
     * called if it is still set, and loader.a() runs on both paths.
     */
    private final void loadEmojiTypeface() {
        d3.x_2 loader = (d3.x_2) this.payload;
        synchronized (loader.d) {
            if (loader.u == null) {
                return;
            }
        }
        try {
            c2.j fontInfo = loader.b();
            int resultCode = fontInfo.f;
            if (resultCode == 2) {
                synchronized (loader.d) {
                }
            }
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            // The finally blocks below end each trace section even when a step throws, so begins
            // and ends stay paired.
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
            DataHolder holder;
            try {
                d3.w_2 fontProviderHelper = loader.c;
                Context context = loader.a;
                fontProviderHelper.getClass();
                c2.j[] fonts = {fontInfo};
                i8_2.b("TypefaceCompat.createFromFontInfo");
                Typeface typeface;
                try {
                    typeface = x1.f_2.a.b(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                MappedByteBuffer buffer = a8_2.d(loader.a, fontInfo.a);
                // A null buffer or typeface counts as failure and reaches the catch below, so the
                // callback's error path runs.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                try {
                    holder = new DataHolder(typeface, fe.m2_2.a(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            synchronized (loader.d) {
                d3.m_2 callback = loader.u;
                if (callback != null) {
                    callback.b(holder);
                }
            }
            loader.a();
        } catch (Throwable throwable) {
            synchronized (loader.d) {
                d3.m_2 callback = loader.u;
                if (callback != null) {
                    callback.a(throwable);
                }
            }
            loader.a();
        }
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    ej.g0_2.f(((CameraScopeOwner) this.payload).scope, null);
                    return;
                case 1:
                    ej.g0_2.f(((CameraWorker) this.payload).scope, null);
                    return;
                case 2: {
                    ExecutorService executorService = (ExecutorService) this.payload;
                    // shutdownNow interrupts running tasks, then the code waits at most one
                    // second. The awaitTermination result is not checked, so run() returns after
                    // the wait whether or not the pool stopped.
                    executorService.shutdownNow();
                    executorService.awaitTermination(1L, TimeUnit.SECONDS);
                    return;
                }
                case 3: {
                    // Every pool is told to stop before any wait begins, so the pools wind down
                    // together. Waits run one after another, each capped at one second. For
                    // example, three pools block for at most three seconds in total.
                    ArrayList pools = (ArrayList) this.payload;
                    int size = pools.size();
                    int index = 0;
                    while (index < size) {
                        Object pool = pools.get(index);
                        index++;
                        ((ExecutorService) pool).shutdownNow();
                    }
                    int size2 = pools.size();
                    int index2 = 0;
                    while (index2 < size2) {
                        Object pool = pools.get(index2);
                        index2++;
                        ((ExecutorService) pool).awaitTermination(1L, TimeUnit.SECONDS);
                    }
                    return;
                }
                // Kinds 4 to 10, 12, 17, 18 and 24 each forward the payload to one method on it or
                // to a static helper that takes it.
                case 4:
                    ((ad.m_2) this.payload).G();
                    return;
                case 5:
                    AgoraRemoteView.handleCallback((RemoteViewCallback) this.payload);
                    return;
                case 6:
                    PreemptionRetryLadder.retryOpen((PreemptionRetryLadder) this.payload);
                    return;
                case 7:
                    RecorderAudioEncoder.runEncoder((RecorderAudioEncoder) this.payload);
                    return;
                case 8:
                    CameraOesInput.runRenderFrame((CameraOesInput) this.payload);
                    return;
                case 9:
                    ((MediaVideoEncoder) this.payload).releaseGL();
                    return;
                case 10:
                    FirebaseInstallations.d((FirebaseInstallations) this.payload);
                    return;
                case 11: {
                    d.l_2 reporter = (d.l_2) this.payload;
                    // Runs the stored Runnable once and then clears it, so a later run of this
                    // task does nothing. If the Runnable throws, b is not cleared.
                    Runnable runnable = reporter.b;
                    if (runnable != null) {
                        runnable.run();
                        reporter.b = null;
                    }
                    return;
                }
                case 12:
                    d.p_2.a((d.p_2) this.payload);
                    return;
                case 13: {
                    d1.e_2 tracker = (d1.e_2) this.payload;
                    // Skips everything when tracker.d is null. Otherwise it calls f(), then, under
                    // registry.a, walks tracker.h (or every key in registry.b when h is null) and
                    // calls registry.m for each key still present in registry.b.
                    if (tracker.d != null) {
                        tracker.f();
                        d1.h_2 registry = tracker.e;
                        registry.getClass();
                        Set keySet = tracker.h;
                        synchronized (registry.a) {
                            Set keys = keySet == null ? registry.b.keySet() : keySet;
                            Iterator iterator = keys.iterator();
                            while (iterator.hasNext()) {
                                d1.a_2 key = (d1.a_2) iterator.next();
                                if (registry.b.containsKey(key)) {
                                    registry.m((d1.b_2) registry.b.get(key));
                                }
                            }
                        }
                    }
                    return;
                }
                case 14:
                    loadEmojiTypeface();
                    return;
                case 15: {
                    dh.f_2 target = ((dh.d_2) this.payload).f;
                    if (target.J()) {
                        target.b();
                    }
                    return;
                }
                case 16: {
                    e1.m0_2 setup = (e1.m0_2) ((ji_2) this.payload).c;
                    // Retries only while setup.d is false. It logs the attempt number e and adds
                    // the setup as a listener on the output's future, with output.d as the
                    // executor.
                    if (!setup.d) {
                        lb_2.a("Recorder", "Retry setupVideo #" + setup.e);
                        h0.c3_2 surfaceRequest = setup.a;
                        n0.o3_2 config = setup.b;
                        e1.o0 output = setup.g;
                        output.C().addListener(new androidx.fragment.app.d_2(setup, surfaceRequest, config, 11), output.d);
                    }
                    return;
                }
                case 17:
                    ((e1.c1_2) this.payload).r();
                    return;
                case 18:
                    ((androidx.concurrent.futures.k_2) ((c0.e_2) this.payload).j).b(null);
                    return;
                case 19: {
                    eh.e_2 queue = (eh.e_2) this.payload;
                    ArrayList pending = queue.f;
                    // Runs queued tasks from the head, in order, until the list is empty or
                    // queue.l becomes non-null. A task is removed only after it runs, so a task
                    // that throws stays at the head.
                    while (!pending.isEmpty() && queue.l == null) {
                        ((fh.g_2) pending.get(0)).a.run();
                        pending.remove(0);
                    }
                    return;
                }
                case 20: {
                    CameraBackends backends = (CameraBackends) this.payload;
                    ej.g0_2.C(new CameraSuspendLambda(backends, null, 10));
                    return;
                }
                case 21: {
                    f4.g_2 latch = (f4.g_2) this.payload;
                    synchronized (latch.a) {
                        // Counts down once per run unless m is set. Reaching exactly 0 calls
                        // latch.a(), and going below 0 stores an IllegalStateException in n
                        // instead. For example, l=1 drops to 0 and calls a(); one more run gives
                        // -1 and records the exception. The inner synchronized re-enters the same
                        // monitor, which Java allows.
                        if (!latch.m) {
                            long remaining = latch.l - 1L;
                            latch.l = remaining;
                            if (remaining <= 0L) {
                                if (remaining < 0L) {
                                    IllegalStateException exception = new IllegalStateException();
                                    synchronized (latch.a) {
                                        latch.n = exception;
                                    }
                                } else {
                                    latch.a();
                                }
                            }
                        }
                    }
                    return;
                }
                case 22: {
                    DataHolder holder = (DataHolder) this.payload;
                    hb.c_2 loadTableHeaderFuture = (hb.c_2) holder.future;
                    s.b0_2 retainRef = new s.b0_2(holder, 21);
                    ((gb.n_2) loadTableHeaderFuture).o(retainRef);
                    return;
                }
                case 23: {
                    h0.g1_2 pipeline = (h0.g1_2) this.payload;
                    // Clears L and takes the pending request K under pipeline.J. K is reset before
                    // f() runs, so each pending request reaches f() at most once.
                    synchronized (pipeline.J) {
                        pipeline.L = null;
                        h0.x1_2 pendingRequest = pipeline.K;
                        if (pendingRequest != null) {
                            pipeline.K = null;
                            pipeline.f(pendingRequest);
                        }
                    }
                    return;
                }
                case 24:
                    ((h0.j2_2) this.payload).r();
                    return;
                case 25: {
                    h1.e_2 audioSource = (h1.e_2) this.payload;
                    // Ordinal 1 moves the source to CONFIGURED and calls f(), ordinal 2 only logs,
                    // and any other state does nothing.
                    int ordinal = audioSource.g.ordinal();
                    if (ordinal == 1) {
                        audioSource.d(h1.d_2.CONFIGURED);
                        audioSource.f();
                    } else if (ordinal == 2) {
                        lb_2.k("AudioSource", "AudioSource is released. Calling stop() is a no-op.");
                    }
                    return;
                }
                case 26:
                    ((ji_2) this.payload).getClass();
                    return;
                case 27: {
                    h1.e_2 audioSource = ((e1.f0_2) this.payload).a;
                    // q is set before the state check, so it is recorded even when the source is
                    // not STARTED and a() is skipped.
                    audioSource.q = true;
                    if (audioSource.g == h1.d_2.STARTED) {
                        audioSource.a();
                    }
                    return;
                }
                default: {
                    // Every kind not listed above, from 28 upward, lands here. It removes the
                    // payload's view from its parent only when that parent is a ViewGroup.
                    View view = ((i2.g_2) this.payload).a;
                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(view);
                    }
                    return;
                }
            }
        } catch (Throwable throwable) {
            // Throwables are rethrown as they are, not wrapped, so callers see, for example, an
            // InterruptedException from awaitTermination directly.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions (such as from awaitTermination) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Generic type erasure makes the cast to T unchecked, so a checked Throwable escapes a
        // method that declares none. The return type exists only so callers can write throw.
        throw (T) throwable;
    }

}
