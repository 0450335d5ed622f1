/*
 * Exposes nine ready-made instances that implement the graph-listener, capture-options and
 * async-predicate interfaces and differ only by an integer variant. Every callback does nothing.
 * check() and processAsync() report false, and captureOptions() returns an empty map, so
 * installing any instance leaves requests and graphs unchanged. The variant matters only to
 * isDefaultEnabled().
 */
package app.camera3;

import app.camera.CaptureInput;
import cameracore.CameraCallbackRunner;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import pipeline.ProcessingGraph;
import stream.CameraSettings;

import java.util.Map;

public final class CameraHooks implements GraphListener, CaptureOptionsProvider, AsyncPredicate {
    public static final CameraHooks STATE_0;
    public static final CameraHooks STATE_1;
    public static final CameraHooks STATE_2;
    public static final CameraHooks STATE_3;
    public static final CameraHooks STATE_4;
    public static final CameraHooks STATE_5;
    public static final CameraHooks STATE_6;
    public static final CameraHooks STATE_7;
    public static final CameraHooks STATE_8;
    /**
     * Read only by isDefaultEnabled(); the values 0 to 8 match the STATE_ constants.
     */
    public final int variant;

    static {
        STATE_0 = new CameraHooks(0);
        STATE_1 = new CameraHooks(1);
        STATE_2 = new CameraHooks(2);
        STATE_3 = new CameraHooks(3);
        STATE_4 = new CameraHooks(4);
        STATE_5 = new CameraHooks(5);
        STATE_6 = new CameraHooks(6);
        STATE_7 = new CameraHooks(7);
        STATE_8 = new CameraHooks(8);
    }

    public CameraHooks(int variant) {
        this.variant = variant;
    }

    /**
     * Variant 6, as held by STATE_6, is the only one reported as not enabled by default. Every
     * other value gives true, including values outside 0 to 8.
     */
    public boolean isDefaultEnabled() {
        switch (this.variant) {
            case (6):
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean check() {
        boolean def;
        def = false;
        return def;
    }

    @Override
    public void onGraphChanged(CameraSettings settings) {}



    @Override
    public void onStreamConfigured(int streamId, CameraSettings settings, ProcessingGraph graph) {
        // getClass() only makes a null settings fail fast with NullPointerException; the stream id
        // and graph are ignored.
        settings.getClass();
    }

    @Override
    public void onReset() {
    }

    @Override
    public Map captureOptions(CameraCallbackRunner callbacks) {
        Map resultMap;
        resultMap = MapsKt.emptyMap();
        return resultMap;
    }

    /**
     * Returns Boolean.FALSE at once without suspending, so callers get the result directly rather
     * than through the continuation. The input may be null, as DelegatingContinuation passes it.
     */
    @Override
    public Object processAsync(CaptureInput input, Continuation continuation) {
        Object falseVal;
        falseVal = Boolean.FALSE;
        return falseVal;
    }
}
