/*
 * Routes each emitted value to one of four handlers chosen by kind, casting target to the type
 * that handler expects. Kind 0 splits camera events between a monitor's status source and its
 * event flow. Kind 1 passes dispatch events into a u4_2 under its lock, kind 2 hands values to a
 * consumer, and any other kind may call w2.z_2.e. Each branch returns di.f0_2.a unless a call
 * whose result it checks reports COROUTINE_SUSPENDED.
 */
package app.camera.control;

import app.camera.control.f_2;
import app.camera.control.h2_2;
import app.camera.control.k2_2;
import app.camera.control.s4_2;
import app.camera.control.u4_2;

/**
 * Flow collector whose behaviour is selected by {@code kind}.
 */
public final class CameraEventCollector implements hj.j {

    /**
     * Fixed at construction; 0, 1 and 2 each pick their own branch, and every other value takes
     * the default branch.
     */
    public final int kind;
    public final Object target;

    public CameraEventCollector(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object emit(Object value, hi.c_2 completion) {
        switch (kind) {
            case 0: {
                f0.m_2 event = (f0.m_2) value;
                CameraStatusMonitor emitter = (CameraStatusMonitor) target;
                hj.c1_2 statusFlow = emitter.statusSource;
                Object ret = di.f0_2.a;
                // Events of type f0.i_2 or f0.k_2 go to statusSource, and f0.j becomes di.f0_2.a
                // on the events flow; any other event is dropped.
                if (event instanceof f0.i_2) {
                    statusFlow.emit(event, completion);
                } else if (event instanceof f0.k_2) {
                    statusFlow.emit(event, completion);
                } else if (event instanceof f0.j) {
                    Object r = emitter.events.emit(ret, completion);
                    if (r == ii.a_2.COROUTINE_SUSPENDED) {
                        ret = r;
                    }
                }
                return ret;
            }
            case 1: {
                h2_2 dispatchEvent = (h2_2) value;
                u4_2 dispatcher = (u4_2) target;
                synchronized (dispatcher.e) {
                    if (dispatchEvent instanceof k2_2) {
                        // A k2_2 carrying an f_2 is rewrapped as s4_2, stored in dispatcher.g and
                        // forwarded inside a new k2_2, all while the lock is held.
                        f_2 ve = (f_2) ((k2_2) dispatchEvent).a;
                        s4_2 w = new s4_2(ve);
                        dispatcher.g = w;
                        dispatcher.b(new k2_2(w));
                    } else {
                        dispatcher.b(dispatchEvent);
                    }
                }
                return di.f0_2.a;
            }
            case 2: {
                e2.a_2 consumer = (e2.a_2) target;
                consumer.accept(value);
                return di.f0_2.a;
            }
            default: {
                di.f0_2 unused = (di.f0_2) value;
                Object ret = di.f0_2.a;
                w2.z_2 inner = (w2.z_2) target;
                if (!(inner.h.a() instanceof w2.k0_2)) {
                    Object r = w2.z_2.e(inner, true, completion);
                    if (r == ii.a_2.COROUTINE_SUSPENDED) {
                        ret = r;
                    }
                }
                return ret;
            }
        }
    }
}
