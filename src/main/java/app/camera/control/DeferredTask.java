/*
 * Bundles many unrelated deferred actions into one Runnable. run switches on opcode, casts target
 * to the type that opcode expects and performs the action, so each opcode must be paired with a
 * target of the matching type or run fails with ClassCastException. Opcode 15 loads an emoji
 * typeface and its metadata and reports the outcome to a callback. Any throwable, checked ones
 * included, leaves run unwrapped through sneakyThrow.
 */
package app.camera.control;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;

import app.camera.control.b_2;
import app.camera.control.l1_2;
import app.camera.control.p1_2;
import app.camera.control.t0_2;

import com.evdedex.rtc.AgoraRemoteView;
import com.evvemex.beauty.texture.camera.CameraManager;
import com.evvemex.beauty.texture.camera.PreemptionRetryLadder;
import com.evvemex.beauty.texture.output.audio.RecorderAudioEncoder;
import com.evvemex.beauty.texture.render.CameraOesInput;
import com.faceunity.core.media.video.encoder.MediaVideoEncoder;
import com.google.android.gms.internal.firebase_auth_api.ji_2;
import com.google.firebase.installations.FirebaseInstallations;

import fe.lb_2;

import ge.a8_2;
import ge.i8_2;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runnable whose action is selected by {@code opcode}.
 */
public final class DeferredTask implements Runnable {
    public final int opcode;
    public final Object target;

    /**
     * Always selects opcode 27, whose branch only casts target and calls getClass, so a null
     * target throws there.
     */
    public DeferredTask(ji_2 target, boolean unused) {
        this.opcode = 27;
        this.target = target;
    }

    /**
     * Opcodes 0 to 27 choose a named branch; any larger or negative value falls to the default
     * branch.
     */
    public DeferredTask(Object target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    /** Builds the emoji typeface and metadata and reports the result to the loader's callback. */
    private void initEmojiTypeface() {
        d3.x_2 loader = (d3.x_2) target;
        // Runs only while loader.t holds a callback. The check is made under loader.d, and the
        // callback is read again under that lock before each report, so one cleared in between is
        // not called.
        synchronized (loader.d) {
            if (loader.t == null) {
                return;
            }
        }
        try {
            c2.j font = loader.b();
            int resultCode = font.f;
            if (resultCode == 2) {
                synchronized (loader.d) {
                }
            }
            // Any non-zero result code, 2 included, throws here, so the catch block reports it
            // through callback.a; only code 0 goes on to build the typeface.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            t0_2 metadata;
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.a;
                c2.j[] fonts = new c2.j[]{font};
                i8_2.b("TypefaceCompat.createFromFontInfo");
                Typeface typeface;
                try {
                    typeface = x1.f_2.a.b(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                MappedByteBuffer buffer = a8_2.d(loader.a, font.a);
                // A null buffer or typeface throws, and the catch turns that into a callback.a
                // report.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadata = new t0_2(typeface, fe.m2_2.a(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                // Closes the section begun before the outer try, so the trace stays balanced even
                // when building the typeface throws.
                Trace.endSection();
            }
            synchronized (loader.d) {
                d3.m_2 callback = loader.t;
                if (callback != null) {
                    callback.b(metadata);
                }
            }
            // loader.a() runs after both the success report and the failure report.
            loader.a();
        } catch (Throwable error) {
            synchronized (loader.d) {
                d3.m_2 callback = loader.t;
                if (callback != null) {
                    callback.a(error);
                }
            }
            loader.a();
        }
    }

    @Override
    public final void run() {
        // Every branch runs inside this try so that checked exceptions, such as
        // InterruptedException from awaitTermination, leave run unchanged even though Runnable
        // declares none.
        try {
            switch (opcode) {
                case 0:
                    ej.f0_2.f(((AudioRestrictionController) target).scope, null);
                    break;
                case 1:
                    ej.f0_2.f(((p1_2) target).e, null);
                    break;
                case 2: {
                    ExecutorService executor = (ExecutorService) target;
                    // Waits at most one second after shutdownNow; the boolean from
                    // awaitTermination is discarded, so run returns either way.
                    executor.shutdownNow();
                    executor.awaitTermination(1L, TimeUnit.SECONDS);
                    break;
                }
                case 3:
                    // All executors are told to stop before any wait begins, so no shutdown is
                    // delayed by another executor's wait. With three executors that never stop,
                    // run blocks about three seconds.
                    for (ExecutorService es : (ArrayList<ExecutorService>) target) {
                        es.shutdownNow();
                    }
                    for (ExecutorService es : (ArrayList<ExecutorService>) target) {
                        es.awaitTermination(1L, TimeUnit.SECONDS);
                    }
                    break;
                case 4:
                    ((ad.m_2) target).G();
                    break;
                case 5:
                    AgoraRemoteView.runDeferred((l1_2) target);
                    break;
                case 6:
                    CameraManager.runZeroFrameRetry((CameraManager) target);
                    break;
                case 7:
                    PreemptionRetryLadder.runRetry((PreemptionRetryLadder) target);
                    break;
                case 8:
                    RecorderAudioEncoder.drainCodec((RecorderAudioEncoder) target);
                    break;
                case 9:
                    CameraOesInput.renderFrame((CameraOesInput) target);
                    break;
                case 10:
                    ((MediaVideoEncoder) target).releaseGL();
                    break;
                case 11:
                    FirebaseInstallations.d((FirebaseInstallations) target);
                    break;
                case 12: {
                    d.l_2 l = (d.l_2) target;
                    Runnable r = l.b;
                    if (r != null) {
                        r.run();
                        // The runnable is run only once.
                        l.b = null;
                    }
                    break;
                }
                case 13:
                    d.p_2.a((d.p_2) target);
                    break;
                case 14: {
                    d1.e_2 owner = (d1.e_2) target;
                    // Acts only when owner.d is set. After owner.f(), it walks owner.h or, when
                    // that is null, every key of reg.b. Under reg.a, it passes each entry still
                    // present in reg.b to reg.m.
                    if (owner.d != null) {
                        owner.f();
                        d1.h_2 reg = owner.e;
                        Set lifecycles = owner.h;
                        synchronized (reg.a) {
                            for (Object item : lifecycles != null ? lifecycles : reg.b.keySet()) {
                                d1.a_2 key = (d1.a_2) item;
                                if (reg.b.containsKey(key)) {
                                    reg.m((d1.b_2) reg.b.get(key));
                                }
                            }
                        }
                    }
                    break;
                }
                case 15:
                    initEmojiTypeface();
                    break;
                case 16: {
                    dh.f_2 f = ((dh.d_2) target).f;
                    if (f.J()) {
                        f.b();
                    }
                    break;
                }
                case 17: {
                    e1.m0_2 st = (e1.m0_2) ((ji_2) target).c;
                    // Only while st.d is false: logs the retry number st.e and attaches a listener
                    // to mu.C() that runs on mu.d.
                    if (!st.d) {
                        lb_2.a("Recorder", "Retry setupVideo #" + st.e);
                        h0.c3_2 qs = st.a;
                        n0.o3_2 settings = st.b;
                        e1.o0 mu = st.g;
                        mu.C().addListener(
                                new androidx.fragment.app.d_2(st, qs, settings, 12),
                                mu.d);
                    }
                    break;
                }
                case 18:
                    ((e1.c1_2) target).r();
                    break;
                case 19:
                    ((androidx.concurrent.futures.k_2) ((c0.e_2) target).j).b(null);
                    break;
                case 20: {
                    eh.e_2 q = (eh.e_2) target;
                    ArrayList pending = q.f;
                    // Runs queued tasks head first and removes each one only after it returns, so
                    // a throwing task stays at the head. The loop also stops as soon as q.l
                    // becomes non-null.
                    while (!pending.isEmpty() && q.l == null) {
                        fh.g_2 task = (fh.g_2) pending.get(0);
                        task.a.run();
                        pending.remove(0);
                    }
                    break;
                }
                case 21: {
                    f0.a_2 ca = (f0.a_2) target;
                    ej.f0_2.C(new b_2(ca, null, 10));
                    break;
                }
                case 22: {
                    f4.g_2 countDownLatch = (f4.g_2) target;
                    synchronized (countDownLatch.a) {
                        // Ignored once m is set. Each run lowers l by one: going from 1 to 0 it
                        // calls a(), and a later run taking l from 0 to -1 records an
                        // IllegalStateException in n instead. The inner lock on the same monitor
                        // is reentrant.
                        if (!countDownLatch.m) {
                            countDownLatch.l--;
                            if (countDownLatch.l <= 0) {
                                if (countDownLatch.l < 0) {
                                    IllegalStateException e = new IllegalStateException();
                                    synchronized (countDownLatch.a) {
                                        countDownLatch.n = e;
                                    }
                                } else {
                                    countDownLatch.a();
                                }
                            }
                        }
                    }
                    break;
                }
                case 23: {
                    t0_2 repo = (t0_2) target;
                    hb.c_2 scheduler = (hb.c_2) repo.e;
                    s.d0_2 task = new s.d0_2(repo, 21);
                    ((gb.n_2) scheduler).o(task);
                    break;
                }
                case 24: {
                    h0.g1_2 ctx = (h0.g1_2) target;
                    synchronized (ctx.I) {
                        // Clears K, then takes any pending J, nulling the field before passing it
                        // to ctx.f, all under ctx.I.
                        ctx.K = null;
                        h0.x1_2 pending = ctx.J;
                        if (pending != null) {
                            ctx.J = null;
                            ctx.f(pending);
                        }
                    }
                    break;
                }
                case 25:
                    ((h0.j2_2) target).r();
                    break;
                case 26: {
                    h1.e_2 self = (h1.e_2) target;
                    int ordinal = self.g.ordinal();
                    // Ordinal 1 moves to CONFIGURED and calls f(), ordinal 2 only logs a warning,
                    // and every other ordinal does nothing.
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            lb_2.k("AudioSource", "AudioSource is released. Calling stop() is a no-op.");
                        }
                    } else {
                        self.d(h1.d_2.CONFIGURED);
                        self.f();
                    }
                    break;
                }
                case 27:
                    ((ji_2) target).getClass();
                    break;
                default: {
                    // Handles opcode 28 and above, or a negative opcode: sets q, and calls a()
                    // only when the state is STARTED.
                    h1.e_2 self = ((e1.f0_2) target).a;
                    self.q = true;
                    if (self.g == h1.d_2.STARTED) {
                        self.a();
                    }
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any throwable can be rethrown without a declaration. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and the
        // method never returns normally.
        throw (T) thrown;
    }
}
