/*
 * Serves several unrelated roles through one class, selected by kind. Each constructor fills
 * payload and extra with the objects its role needs, and each method casts them back, so a method
 * works only on an instance built for its role. The roles are: forwarding a produced surface
 * output to a processor or logging why none arrived; registering 4-byte program entries in a
 * section table; releasing per-key locks with a small reuse pool; sending Google Play services
 * identity requests over a binder Parcel; and checking a config against the previously resolved
 * one.
 */
package app.camera4;

import android.os.Parcel;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import app.camera.r4_2;
import app.camera.t0_2;

import b6.i0_2;
import b6.l0_2;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.ClearTokenRequest;
import com.google.android.gms.auth.api.identity.RevokeAccessRequest;
import com.google.android.gms.auth.api.identity.p_2;
import com.google.android.gms.auth.api.identity.r_2;
import com.google.android.gms.common.api.i_2;
import com.google.android.gms.common.api.internal.l_2;
import com.google.android.gms.tasks.TaskCompletionSource;

import de.l1_2;

import fd.g0_2;

import fe.lb_2;

import ge.d8_2;
import ge.x7_2;

import h0.k2_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import tc.n_2;
import tc.o_2;

import x.b3;

import xb.u_2;
import xb.y_2;

import xd.a0_2;
import xd.b0_2;
import xd.q_2;
import xd.s_2;
import xd.t_2;
import xd.v_2;
import xd.x_2;

public final class Dispatcher implements s0.c_2, u_2, l_2 {

    /**
     * Fixed at construction; it decides which branch onSuccess, onFailure and accept take.
     */
    public final int kind;
    public Object payload;
    /**
     * verifyConfigs replaces extra with each config it accepts, so for that role extra holds the
     * last accepted config.
     */
    public Object extra;

    /**
     * Used by the surface callbacks: onFailure reads payload's f as the target, and onSuccess
     * takes the processor from extra, a t0_2 for kind 5 and an r4_2 otherwise.
     */
    public Dispatcher(Object extra, x0.n_2 payload, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.payload = payload;
    }

    public Dispatcher(int kind, Object payload, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Reads the flag stored for key in payload's SparseBooleanArray; a key that was never stored
     * reads as false.
     */
    public boolean isSet(int key) {
        p3.r_2 map = (p3.r_2) payload;
        return map.a.get(key);
    }

    /**
     * Two values get positions 0 and 1 in extra, one position per entry of payload.
     */
    public Dispatcher(int val0, int val1) {
        kind = 1;

        this.payload = new int[] { val0, val1 };
        this.extra = new float[] { 0, 1 };
    }

    /**
     * Three values are spread evenly, so the middle one sits at 0.5.
     */
    public Dispatcher(int val0, int val1, int val2) {
        kind = 1;

        payload = new int[] { val0, val1, val2 };
        extra = new float[] { 0, 0.5f, 1 };
    }

    /**
     * Kind 3 gets an empty lock map and a pool for release, and kind 4 leaves both fields null.
     * Every other kind starts with an empty map and w3.d_2.b as the resolved config that
     * verifyConfigs compares against.
     */
    public Dispatcher(int kind) {
        this.kind = kind;
        switch (kind) {
            case 3: {
                payload = new HashMap<>();
                extra = new l1_2(2);
                break;
            }
            case 4: {
                break;
            }
            default: {
                payload = new HashMap<>();
                extra = w3.d_2.b;
            }
        }
    }

    /**
     * Copies the two lists into parallel primitive arrays. dynamicRanges needs at least as many
     * elements as desiredModes, and its extra elements are ignored. A null element fails on
     * unboxing.
     */
    public Dispatcher(ArrayList desiredModes, ArrayList dynamicRanges) {
        this.kind = 1;
        int numModes = desiredModes.size();
        this.payload = new int[numModes];
        this.extra = new float[numModes];

        List<Integer> modes = (List<Integer>) desiredModes;
        List<Float> ranges = (List<Float>) dynamicRanges;

        for (int i = 0; i < numModes; i++) {
            ((int[]) payload)[i] = modes.get(i);
            ((float[]) extra)[i] = ranges.get(i);
        }
    }

    /**
     * The 4-byte buffer is sized for one entry of the table that c reads, and c refills and reuses
     * it for every entry.
     */
    public Dispatcher(y_2 table0) {
        this.kind = 7;

        this.extra = table0;
        this.payload = new n_2(new byte[4], 4);
    }

    /**
     * Keeps the matching value for every key in flags, including keys stored as false, in the same
     * ascending key order. value.getClass() makes a key with no value throw NullPointerException
     * here rather than later.
     */
    public Dispatcher(p3.r_2 flags, SparseArray values) {
        this.kind = 6;
        this.payload = flags;
        SparseBooleanArray keys = flags.a;
        SparseArray selected = new SparseArray<>(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            ge.r_2.j(i, keys.size());
            int key = keys.keyAt(i);
            x3.a_2 value = (x3.a_2) values.get(key);
            value.getClass();
            selected.append(key, value);
        }
        this.extra = selected;
    }

    @Override
    public void onSuccess(Object result) {
        // Kind 5 takes its processor from t0_2 and checks its e flag; the default branch takes it
        // from r4_2 and checks p.
        switch (kind) {
            case 5: {
                x0.o_2 output0 = (x0.o_2) result;
                try {
                    if (false) throw (k2_2) null;

                    x0.e_2 processor0 = (x0.e_2) ((t0_2) extra).b;
                    // When the flag reads true, the output is closed at once and never handed to
                    // the processor.
                    if (processor0.e.get()) {
                        output0.close();
                    } else {
                        // Otherwise the output goes to processor0.b together with a k4.d_2 built
                        // on the same output. A k2_2 raised in this block is logged, not rethrown.
                        processor0.b(new b3(2, processor0, output0), new k4.d_2(output0, 23));
                    }
                } catch (k2_2 e) {
                    lb_2.c("SurfaceProcessorNode", "Failed to send SurfaceOutput to SurfaceProcessor.", e);
                }

                break;
            }
            default: {
                x0.o_2 output0 = (x0.o_2) result;
                try {
                    if (false) throw (k2_2) null;

                    y0.f_2 processor0 = (y0.f_2) ((r4_2) extra).b;
                    if (processor0.p.get()) {
                        output0.close();
                    } else {
                        processor0.b(new b3(12, processor0, output0), new k4.d_2(output0, 23));
                    }
                } catch (k2_2 e) {
                    lb_2.c("DualSurfaceProcessorNode", "Failed to send SurfaceOutput to SurfaceProcessor.", e);
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable error) {
        // target is read before the switch, so both branches need payload to be an x0.n_2.
        int target = ((x0.n_2) payload).f;
        switch (kind) {
            case 5: {
                String msg;
                // A target of 2 that failed with a CancellationException is logged through lb_2.a
                // with a fixed message and without the throwable. Any other target or error falls
                // through to lb_2.l, which gets the error and the target text from x7_2.a.
                if (target == 2 && error instanceof CancellationException) {
                    msg = "Downstream VideoCapture failed to provide Surface.";

                    lb_2.a("SurfaceProcessorNode", msg);
                    break;
                }

                msg = "Downstream node failed to provide Surface. Target: ".concat(x7_2.a(target));

                lb_2.l("SurfaceProcessorNode", msg, error);
                break;
            }
            default: {
                String msg;
                // Same rule as kind 5, only under the DualSurfaceProcessorNode tag.
                if (target == 2 && error instanceof CancellationException) {
                    msg = "Downstream VideoCapture failed to provide Surface.";

                    lb_2.a("DualSurfaceProcessorNode", msg);
                    break;
                }

                msg = "Downstream node failed to provide Surface. Target: ".concat(x7_2.a(target));

                lb_2.l("DualSurfaceProcessorNode", msg, error);
                break;
            }
        }
    }

    @Override
    public void c(o_2 pack) {
        // Entries are registered in table.f keyed by pid, and table.l counts how many were added.
        y_2 table = (y_2) extra;
        SparseArray sections = table.f;

        n_2 section = (n_2) payload;
        // Any nonzero pack.n() skips the whole packet and leaves the table unchanged.
        if (pack.n() != 0) {
            return;
        }

        pack.z(7);
        // each entry is 4 bytes: a 16-bit number, 3 reserved bits and a 13-bit id
        int sectionsCount = pack.a() / 4;
        for (int i = 0; i < sectionsCount; i++) {
            // Each pass copies the next 4 bytes into section's buffer and restarts reading at bit
            // 0. Example: bytes 00 01 E1 00 give programNumber 1, skip the bits 111, and give pid
            // 0x100 = 256.
            pack.b(0, 4, section.a);
            section.h(0);

            int programNumber = section.e(16);

            section.j(3);

            // Entries numbered 0 only skip their 13-bit field and register nothing.
            if (programNumber == 0) {
                section.j(13);
            } else {
                int pid = section.e(13);

                // A repeated pid keeps the earlier section, and table.l counts it once.
                if (sections.get(pid) == null) {
                    sections.put(pid, new xb.v_2(new i0_2(table, pid)));

                    table.l++;
                }
            }
        }
        // Unless table.a is 2, an entry registered under pid 0 is dropped after the loop.
        if (table.a != 2) {
            sections.remove(0);
        }
    }

    /**
     * Does nothing for any input.
     */
    @Override
    public void e(tc.t_2 request, gc.s_2 request1, l0_2 continuation) {}

    /**
     * Each call gives back one hold on the lock for safeKey, and the entry stays in the map until
     * its count b reaches zero. Example: a b of 2 becomes 1 and the entry stays; a b of 1 becomes
     * 0, and the entry is removed and may be pooled.
     */
    public void release(String safeKey) {
        w8.c_2 entry;
        synchronized (this) {
            Object lock = ((HashMap) this.payload).get(safeKey);
            o9.f_2.c(lock, "Argument must not be null");
            entry = (w8.c_2) lock;
            int held = entry.b;
            // A count below 1 means more releases than holds; it is reported with the count before
            // anything changes.
            if (held < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held, safeKey: " + safeKey
                        + ", interestedThreads: " + entry.b);
            }
            if ((entry.b = held - 1) == 0) {
                w8.c_2 removed = (w8.c_2) ((HashMap) this.payload).remove(safeKey);
                // The removed object is compared with the entry just decremented, and a different
                // one stops with an exception before it can reach the pool.
                if (!removed.equals(entry)) {
                    throw new IllegalStateException("Removed the wrong lock, expected to remove: " + entry
                            + ", but actually removed: " + removed + ", safeKey: " + safeKey);
                }
                // keep a small pool of released locks for reuse
                l1_2 pool = (l1_2) extra;
                synchronized (pool.a) {
                    // At most 10 entries are kept; once the pool is full, further removed entries
                    // are dropped.
                    if (pool.a.size() < 10) {
                        pool.a.offer(removed);
                    }
                }
            }
        }
        // Unlocking happens after leaving synchronized (this), so this object's monitor is not
        // held while entry.a is unlocked.
        entry.a.unlock();
    }

    @Override
    public void accept(Object service, Object taskCompletionSource) {
        // Every branch follows the same steps. It builds a binder callback from the client in
        // payload and the task, and gets the service interface from service.h(). It writes the
        // callback, the request from extra and d8_2.a() into a fresh Parcel, then calls h with a
        // transaction code. Kind 8 sends 3, 9 sends 4, 10 sends 1, 11 sends 2, 12 sends 3, and any
        // other kind sends 1.
        switch (kind) {
            case 8: {
                xd.a_2 client0 = (xd.a_2) payload;
                TaskCompletionSource task = (TaskCompletionSource) taskCompletionSource;
                fd.d_2 service0 = (s_2) service;

                be.g_2 morphism = new be.g_2(client0, task, 2);

                v_2 serviceImpl = (v_2) service0.h();
                RevokeAccessRequest req0 = (RevokeAccessRequest) extra;
                // Only the revoke branch (kind 8) and the clear-token branch (kind 9) pass the
                // request through g0_2.g before writing it.
                g0_2.g(req0);
                i_2 client = d8_2.a();

                Parcel p1 = serviceImpl.g();
                int ignored = q_2.a;
                // A Parcel is read in the order it was written, so the callback, request and
                // client must stay in this order.
                p1.writeStrongBinder(morphism);
                q_2.b(p1, req0);
                q_2.b(p1, client);
                serviceImpl.h(p1, 3);

                break;
            }
            case 9: {
                xd.a_2 client0 = (xd.a_2) payload;
                TaskCompletionSource taskCompletionSource0 = (TaskCompletionSource) taskCompletionSource;
                fd.d_2 service0 = (s_2) service;

                be.g_2 morphism = new be.g_2(client0, taskCompletionSource0, 3);

                v_2 serviceImpl = (v_2) service0.h();
                ClearTokenRequest req0 = (ClearTokenRequest) extra;

                g0_2.g(req0);
                i_2 client = d8_2.a();

                Parcel p1 = serviceImpl.g();
                int ignored = q_2.a;
                p1.writeStrongBinder(morphism);
                q_2.b(p1, req0);
                q_2.b(p1, client);
                serviceImpl.h(p1, 4);

                break;
            }
            case 10: {
                xd.a_2 client0 = (xd.a_2) payload;
                TaskCompletionSource taskCompletionSource0 = (TaskCompletionSource) taskCompletionSource;
                fd.d_2 service0 = (s_2) service;

                b0_2 morphism = new b0_2(client0, taskCompletionSource0);

                v_2 serviceImpl = (v_2) service0.h();
                AuthorizationRequest req0 = (AuthorizationRequest) extra;

                i_2 client = d8_2.a();

                Parcel p1 = serviceImpl.g();
                int ignored = q_2.a;
                p1.writeStrongBinder(morphism);
                q_2.b(p1, req0);
                q_2.b(p1, client);
                serviceImpl.h(p1, 1);

                break;
            }
            case 11: {
                xd.c_2 client0 = (xd.c_2) payload;
                TaskCompletionSource taskCompletionSource0 = (TaskCompletionSource) taskCompletionSource;
                fd.d_2 service0 = (t_2) service;

                xd.b_2 morphism = new xd.b_2(client0, taskCompletionSource0);

                // Kind 11 uses a different service pair, t_2 and x_2, and takes xd.c_2 as its
                // client.
                x_2 serviceImpl = (x_2) service0.h();
                r_2 req0 = (r_2) extra;

                i_2 client = d8_2.a();

                Parcel p1 = serviceImpl.g();
                int ignored = q_2.a;
                p1.writeStrongBinder(morphism);
                q_2.b(p1, req0);
                q_2.b(p1, client);
                serviceImpl.h(p1, 2);

                break;
            }
            case 12: {
                xd.f_2 client0 = (xd.f_2) payload;
                TaskCompletionSource taskCompletionSource0 = (TaskCompletionSource) taskCompletionSource;
                fd.d_2 service0 = (xd.g_2) service;

                xd.e_2 morphism = new xd.e_2(client0, taskCompletionSource0);

                // Kind 12 and the default branch share the xd.g_2 and a0_2 service; they differ
                // only in callback type, request type and code.
                a0_2 serviceImpl = (a0_2) service0.h();
                p_2 req0 = (p_2) extra;

                i_2 client = d8_2.a();

                Parcel p1 = serviceImpl.g();
                int ignored = q_2.a;
                p1.writeStrongBinder(morphism);
                q_2.b(p1, req0);
                q_2.b(p1, client);
                serviceImpl.h(p1, 3);

                break;
            }
            default: {
                xd.f_2 client0 = (xd.f_2) payload;
                TaskCompletionSource taskCompletionSource0 = (TaskCompletionSource) taskCompletionSource;
                fd.d_2 service0 = (xd.g_2) service;

                xd.d_2 morphism = new xd.d_2(client0, taskCompletionSource0);

                a0_2 serviceImpl = (a0_2) service0.h();
                com.google.android.gms.auth.api.identity.l_2 req0 =
                        (com.google.android.gms.auth.api.identity.l_2) extra;

                i_2 client = d8_2.a();

                Parcel p1 = serviceImpl.g();
                int ignored = q_2.a;
                p1.writeStrongBinder(morphism);
                q_2.b(p1, req0);
                q_2.b(p1, client);
                serviceImpl.h(p1, 1);
            }
        }
    }

    /**
     * Checks config against the resolved config in extra, one key group per map entry, and stores
     * config in extra only after every entry passes. Example: with one null-keyed entry listing
     * [a], {a=1, b=2} and {a=1, b=3} agree because b is filtered out, so config is stored. An
     * entry with a non-null key calls j1.a_2.i() and returns with extra unchanged. An empty map
     * stores config at once.
     */
    public static void verifyConfigs(Dispatcher dispatcher, w3.d_2 config) {
        // Iterates a copy of payload's map, so the set of entries is fixed when the loop starts.
        for (Map.Entry<Object, List<Object>> consumers : new HashMap<Object, List<Object>>(((HashMap<Object, List<Object>>) dispatcher.payload)).entrySet()) {
            if (consumers.getKey() == null) {
                w3.d_2 filteredCurrent = filterKeys(config, consumers.getValue());
                w3.d_2 filteredResolved = filterKeys((w3.d_2) dispatcher.extra, consumers.getValue());
                // A mismatch throws and leaves extra unchanged.
                if (!filteredCurrent.equals(filteredResolved)) {
                    throw null;
                }
            } else {
                j1.a_2.i();
                return;
            }
        }
        dispatcher.extra = config;
    }

    /**
     * Starting from config's entries, keeps only the keys listed in requiredKeyList. Example:
     * {a=1, b=2, c=3} with [a, c] gives {a=1, c=3}, and an empty list gives an empty config. Every
     * key must be a String, or the cast fails.
     */
    public static w3.d_2 filterKeys(w3.d_2 config, List<Object> requiredKeyList) {
        w3.c_2 configBuilder = new w3.c_2(config);
        // A HashSet makes each membership check constant-time instead of a list scan.
        HashSet<Object> requiredKeys = new HashSet<>(requiredKeyList);
        for (Object keyObject : config.a.keySet()) {
            String key = (String) keyObject;
            if (!requiredKeys.contains(key)) {
                configBuilder.a.remove(key);
            }
        }
        return new w3.d_2(configBuilder.a);
    }
}
