/*
 * Runs a monitor job for one camera id in a scope of its own, tied to the given parent job and the
 * host scope's context. The constructor builds all state eagerly: it takes the CameraManager from
 * the supplied config, creates an events stream and a request stream, each with a reader wrapper,
 * and a flow over this object. It launches the monitor job last, so every field is already set
 * when the job starts. StateCollector kind 0 writes into events and requestChannel, and close()
 * stops the job and the scope.
 */
package app.camera;

import android.hardware.camera2.CameraManager;

import app.tasks.TaskCoroutine;

import fe.fc_2;
import fe.i9_2;

import kotlinx.coroutines.channels.BufferOverflow;

public final class CameraStatusMonitor implements AutoCloseable {

    public final d0.p_2 hostScope;
    public final String cameraId;

    public final CameraManager cameraManager;

    public final jj.c_2 monitorScope;
    public final dj.a_2 openState;
    public final hj.c1_2 events;
    public final hj.k0_2 eventReader;
    public final hj.q0_2 requestChannel;
    public final hj.j0_2 requestReader;
    public final hj.d_2 flowPipe;
    public final ej.c2_2 monitorJob;

    public CameraStatusMonitor(ci.a_2 config, d0.p_2 hostScope, String cameraId, ej.i1 parentJob) {
        config.getClass();
        cameraId.getClass();

        this.hostScope = hostScope;
        this.cameraId = cameraId;
        this.cameraManager = (CameraManager) config.get();

        this.monitorScope = ej.g0_2.b(fc_2.d(new ej.e2_2(parentJob), hostScope.h.plus(new ej.b0_2("CXCP-CameraStatusMonitor"))));

        this.openState = i9_2.a(false);

        this.events = hj.r0_2.b(f0.l_2.a);
        this.eventReader = new hj.k0_2(this.events);

        this.requestChannel = hj.r0_2.a(0, 0, BufferOverflow.SUSPEND);
        this.requestReader = new hj.j0_2(this.requestChannel);

        this.flowPipe = hj.r0_2.f(new TaskCoroutine(this, null, 3));

        this.monitorJob = ej.g0_2.x(this.monitorScope, null, null, new CameraSuspendLambda(this, null, 1), 3);
    }

    @Override
    public final void close() {
        if (this.openState.a()) {
            this.monitorJob.cancel(null);
            ej.g0_2.f(this.monitorScope, null);
        }
    }
}
