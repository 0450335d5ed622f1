/*
 * Keeps restriction modes in stateMap and reports the strongest one, checking 3, then 1, then 0.
 * The constructor builds a named coroutine scope from the owner's context and the given exception
 * handler. It then registers a DeferredTask with opcode 0 on the camera registry, and that task
 * runs ej.f0_2.f on this scope.
 */
package app.camera.control;

import fe.fc_2;

import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the audio restriction modes and reports the strongest one in use.
 */
public final class AudioRestrictionController {
    public final jj.c_2 scope;
    public final d0.d_2 callbacks = new d0.d_2();
    public final Object lock = new Object();
    public final LinkedHashMap stateMap = new LinkedHashMap<>();
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();

    public AudioRestrictionController(d0.p_2 owner,
            f0.h_2 cameraRegistry,
            ej.h1_2 exceptionHandler) {
        this.scope = ej.f0_2.b(fc_2.d(new ej.d2_2(exceptionHandler),
                owner.h.plus(new ej.a0_2("CXCP-AudioRestrictionControllerImpl"))));
        cameraRegistry.a(f0.e_2.SCOPE,
                new DeferredTask(this, 0));
    }

    /** Returns the highest restriction mode present (3, then 1, then 0), or null. */
    public final a0.c_2 getAudioRestrictionMode() {
        LinkedHashMap result = this.stateMap;
        // The first match wins. If stateMap holds values equal to modes 0 and 1 but not 3, the
        // test for 3 fails and mode 1 is returned.
        if (result.containsValue(new a0.c_2(3))) {
            return new a0.c_2(3);
        }
        synchronized (lock) {
        }
        if (result.containsValue(new a0.c_2(1))) {
            return new a0.c_2(1);
        }
        synchronized (lock) {
        }
        if (result.containsValue(new a0.c_2(0))) {
            return new a0.c_2(0);
        }
        synchronized (lock) {
        }
        return null;
    }
}
