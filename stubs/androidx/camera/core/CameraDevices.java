package androidx.camera.core;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

// Stand-in for CameraX (androidx.camera, not served on Maven Central): the device side. Cameras open when their
// lifecycle starts, ask the preview for a surface, then draw ~30 frames a second (on the main
// looper's clock) into it until they close; errors come in as a device reports them
// (reportError). Not a CameraX class.
public final class CameraDevices {
    private static final List<DeviceCamera> open = new ArrayList<>();
    private static final long FRAME_READOUT_MS = 4L;
    private static final long frameIntervalMs = 33L;

    private CameraDevices() {
    }

    /** Reports an error on every bound camera, as the device does (codes of CameraState). */
    public static void reportError(int code) {
        List<DeviceCamera> cameras;
        synchronized (open) {
            cameras = new ArrayList<>(open);
        }
        for (DeviceCamera camera : cameras) camera.fail(code);
    }

    /** Used by ProcessCameraProvider. */
    public static Camera bindCamera(LifecycleOwner owner, int lensFacing, Preview preview) {
        DeviceCamera camera = new DeviceCamera(owner, lensFacing, preview);
        synchronized (open) {
            open.add(camera);
        }
        owner.getLifecycle().addObserver(camera);
        return camera;
    }

    /** Used by ProcessCameraProvider. */
    public static void unbindCamera(Camera bound) {
        DeviceCamera camera = (DeviceCamera) bound;
        synchronized (open) {
            open.remove(camera);
        }
        camera.owner.getLifecycle().removeObserver(camera);
        camera.close();
    }

    static final class DeviceCamera implements Camera, CameraInfo, LifecycleEventObserver, SurfaceRequest.Listener {
        final LifecycleOwner owner;
        private final int lensFacing;
        private final Preview preview;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final MutableLiveData<CameraState> state = new MutableLiveData<>(CameraState.create(CameraState.Type.CLOSED));
        private SurfaceRequest request;
        private volatile Runnable stream;
        private volatile boolean opened;

        DeviceCamera(LifecycleOwner owner, int lensFacing, Preview preview) {
            this.owner = owner;
            this.lensFacing = lensFacing;
            this.preview = preview;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public LiveData<CameraState> getCameraState() {
            return state;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) open();
            else if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) close();
        }

        private void open() {
            if (opened) return;
            opened = true;
            state.setValue(CameraState.create(CameraState.Type.OPENING));
            state.setValue(CameraState.create(CameraState.Type.OPEN));
            Size target = preview.getTargetResolution();
            // Sensors sit at 270 degrees (front) or 90 degrees (back) from the display's natural
            // orientation; the target rotation turns the other way.
            int sensor = lensFacing == CameraSelector.LENS_FACING_FRONT ? 270 : 90;
            int display = preview.getTargetRotation() * 90;
            int rotation = lensFacing == CameraSelector.LENS_FACING_FRONT
                    ? (sensor + display) % 360 : (sensor - display + 360) % 360;
            // The sensor streams landscape: a portrait target is served rotated.
            Size streamed = target.getWidth() < target.getHeight()
                    ? new Size(target.getHeight(), target.getWidth()) : target;
            request = new SurfaceRequest(streamed, rotation, this);
            preview.requestSurface(request);
        }

        void close() {
            if (!opened) return;
            opened = false;
            stopStream();
            SurfaceRequest current = request;
            request = null;
            if (current != null) {
                if (!current.willNotProvideSurface()) current.finish(SurfaceRequest.Result.RESULT_SURFACE_USED_SUCCESSFULLY);
            }
            runOnMain(() -> {
                state.setValue(CameraState.create(CameraState.Type.CLOSING));
                state.setValue(CameraState.create(CameraState.Type.CLOSED));
            });
        }

        void fail(int code) {
            CameraState.StateError error = CameraState.StateError.create(code);
            stopStream();
            runOnMain(() -> state.setValue(CameraState.create(
                    error.getType() == CameraState.ErrorType.RECOVERABLE
                            ? CameraState.Type.PENDING_OPEN : CameraState.Type.CLOSED,
                    error)));
        }

        @Override
        public void onSurface(SurfaceRequest surfaceRequest, Surface surface) {
            if (surfaceRequest != request || !opened) {
                surfaceRequest.finish(SurfaceRequest.Result.RESULT_REQUEST_CANCELLED);
                return;
            }
            stopStream();
            Runnable frame = new Runnable() {
                @Override
                public void run() {
                    if (stream != this) return;
                    try {
                        Canvas canvas = surface.lockCanvas(null);
                        canvas.drawColor(0xFF808080);
                        surface.unlockCanvasAndPost(canvas);
                        // A frame takes a moment of real time, as a sensor readout does, so
                        // consumers on other threads keep pace when the clock is simulated.
                        Thread.sleep(FRAME_READOUT_MS);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                    } catch (RuntimeException released) {
                        // The consumer released the surface: the camera stops drawing into it.
                        stream = null;
                        return;
                    }
                    main.postDelayed(this, frameIntervalMs);
                }
            };
            stream = frame;
            main.postDelayed(frame, frameIntervalMs);
        }

        @Override
        public void onDeclined(SurfaceRequest surfaceRequest) {
        }

        private void stopStream() {
            Runnable frame = stream;
            stream = null;
            if (frame != null) main.removeCallbacks(frame);
        }

        private void runOnMain(Runnable action) {
            if (Looper.myLooper() == Looper.getMainLooper()) action.run();
            else main.post(action);
        }
    }
}
