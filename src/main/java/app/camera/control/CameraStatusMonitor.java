/*
 * Sets up the plumbing for one camera at construction. It takes a CameraManager from the supplier
 * and builds a named scope from the owner's context and the exception handler. It creates a status
 * source starting at f0.l_2.a and an event source, each exposed through a wrapper, then builds
 * monitorJob and launches closeJob in the scope. CameraEventCollector kind 0 feeds both sources.
 * close acts only when isOpen.a() returns true, and it cancels closeJob before running ej.f0_2.f
 * on the scope.
 */
package app.camera.control;

import android.hardware.camera2.CameraManager;

import app.camera.control.b_2;

import fe.fc_2;
import fe.i9_2;

/**
 * Monitors the status of one camera.
 */
public final class CameraStatusMonitor implements AutoCloseable {
    public final d0.p_2 owner;
    public final String cameraId;

    public final CameraManager cameraManager;
    public final jj.c_2 scope;
    public final dj.a_2 isOpen = i9_2.a(false);
    public final hj.c1_2 statusSource;
    public final hj.k0_2 statusBus;
    public final hj.q0_2 events;
    public final hj.j0_2 eventBus;
    public final hj.d_2 monitorJob;
    public final ej.b2_2 closeJob;

    public CameraStatusMonitor(ci.a_2 cameraManagerSupplier,
                               d0.p_2 owner, String cameraId,
                               ej.h1_2 exceptionHandler) {
        this.owner = owner;
        this.cameraId = cameraId;

        cameraManager = (CameraManager) cameraManagerSupplier.get();
        scope = ej.f0_2.b(fc_2.d(new ej.d2_2(exceptionHandler),
                owner.h.plus(new ej.a0_2("CXCP-CameraStatusMonitor"))));
        statusSource = hj.r0_2.b(f0.l_2.a);
        statusBus = new hj.k0_2(statusSource);
        events = hj.r0_2.a(0, 0,
                gj.a_2.SUSPEND);
        eventBus = new hj.j0_2(events);

        monitorJob = hj.r0_2.f(new a8.e_2(this, null, 3));
        closeJob = ej.f0_2.x(scope, null, null,
                new b_2(this, null, 1), 3);
    }

    @Override
    public final void close() {
        if (isOpen.a()) {
            closeJob.cancel(null);
            ej.f0_2.f(scope, null);
        }
    }

}
