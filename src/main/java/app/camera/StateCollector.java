/*
 * Implements a flow collector whose emit behaviour depends on kind, with target naming the object
 * each branch acts on. Kind 0 routes states into a CameraStatusMonitor, kind 1 republishes events
 * on a VirtualCamera, kind 2 passes each value to the target's accept, and any other kind drives a
 * store. Each branch returns Unit unless the call it makes suspends. In that case the suspension
 * marker is returned so the coroutine resumes later.
 */
package app.camera;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

public final class StateCollector implements FlowCollector {
    public final int kind;
    public final Object target;

    public StateCollector(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        // If the kind does not match the runtime types of value and target, the casts throw
        // ClassCastException.
        switch (this.kind) {
            case 0: {
                f0.m_2 state = (f0.m_2) value;
                CameraStatusMonitor monitor = (CameraStatusMonitor) this.target;
                hj.c1_2 flow = monitor.events;
                Object unit = Unit.INSTANCE;
                // Two state types are forwarded unchanged to the monitor's events. A third type
                // only emits Unit on requestChannel, and any other state is dropped.
                if (state instanceof f0.i_2) {
                    Object emitted = flow.emit(state, continuation);
                    if (emitted == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        unit = emitted;
                    }
                } else if (state instanceof f0.k_2) {
                    Object emitted = flow.emit(state, continuation);
                    if (emitted == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        unit = emitted;
                    }
                } else if (state instanceof f0.j) {
                    Object emitted = monitor.requestChannel.emit(unit, continuation);
                    if (emitted == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        unit = emitted;
                    }
                }
                return unit;
            }
            case 1: {
                CameraEvent event = (CameraEvent) value;
                VirtualCamera camera = (VirtualCamera) this.target;
                // activeCamera is set and the event published together under camera.lock. An
                // opened event is rebuilt around a SwitchedCamera that wraps its handle, so the
                // published event and activeCamera hold the same object.
                synchronized (camera.lock) {
                    if (event instanceof CameraOpenedEvent) {
                        CameraHandle handle = (CameraHandle) ((CameraOpenedEvent) event).camera;
                        SwitchedCamera justSwitchedCamera = new SwitchedCamera(handle);
                        camera.activeCamera = justSwitchedCamera;
                        camera.publish(new CameraOpenedEvent(justSwitchedCamera));
                    } else {
                        camera.publish(event);
                    }
                }
                return Unit.INSTANCE;
            }
            case 2:
                ((e2.a_2) this.target).accept(value);
                return Unit.INSTANCE;
            default: {
                Unit unit2 = (Unit) value;
                Object unit = Unit.INSTANCE;
                w2.z_2 store = (w2.z_2) this.target;
                // The store call runs only when store.h.a() is not a w2.k0_2 instance. Otherwise
                // emit just returns Unit.
                if (!(store.h.a() instanceof w2.k0_2)) {
                    Object result = w2.z_2.e(store, true, continuation);
                    if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        unit = result;
                    }
                }
                return unit;
            }
        }
    }
}
