package androidx.camera.core;

import android.graphics.Rect;
import android.util.Size;
import android.view.Surface;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

// Stand-in for CameraX (androidx.camera, not served on Maven Central): a camera's request for an output surface.
public final class SurfaceRequest {
    private final Size resolution;
    private final TransformationInfo transformationInfo;
    private final Listener listener;
    private boolean completed;
    private Surface surface;
    private Executor resultExecutor;
    private Consumer<Result> resultListener;

    /** Device side: told when a surface is provided or declined. */
    interface Listener {
        void onSurface(SurfaceRequest request, Surface surface);

        void onDeclined(SurfaceRequest request);
    }

    SurfaceRequest(Size resolution, int rotationDegrees, Listener listener) {
        this.resolution = resolution;
        this.transformationInfo = new TransformationInfo(
                new Rect(0, 0, resolution.getWidth(), resolution.getHeight()), rotationDegrees);
        this.listener = listener;
    }

    public Size getResolution() {
        return resolution;
    }

    public void setTransformationInfoListener(Executor executor, TransformationInfoListener listener) {
        executor.execute(() -> listener.onTransformationInfoUpdate(transformationInfo));
    }

    public void provideSurface(Surface surface, Executor executor, Consumer<Result> listener) {
        synchronized (this) {
            // A provideSurface after willNotProvideSurface also reports
            // RESULT_SURFACE_ALREADY_PROVIDED here, where CameraX reports
            // RESULT_WILL_NOT_PROVIDE_SURFACE.
            if (completed) {
                executor.execute(() -> listener.accept(new Result(Result.RESULT_SURFACE_ALREADY_PROVIDED, surface)));
                return;
            }
            completed = true;
            this.surface = surface;
            this.resultExecutor = executor;
            this.resultListener = listener;
        }
        this.listener.onSurface(this, surface);
    }

    public boolean willNotProvideSurface() {
        synchronized (this) {
            if (completed) return false;
            completed = true;
        }
        listener.onDeclined(this);
        return true;
    }

    /** Device side: the camera is done with the surface. */
    void finish(int resultCode) {
        Consumer<Result> listener;
        Executor executor;
        Surface used;
        synchronized (this) {
            listener = resultListener;
            executor = resultExecutor;
            used = surface;
            resultListener = null;
        }
        if (listener != null) executor.execute(() -> listener.accept(new Result(resultCode, used)));
    }

    public interface TransformationInfoListener {
        void onTransformationInfoUpdate(TransformationInfo info);
    }

    public static final class TransformationInfo {
        private final Rect cropRect;
        private final int rotationDegrees;

        TransformationInfo(Rect cropRect, int rotationDegrees) {
            this.cropRect = cropRect;
            this.rotationDegrees = rotationDegrees;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public int getRotationDegrees() {
            return rotationDegrees;
        }
    }

    public static final class Result {
        public static final int RESULT_SURFACE_USED_SUCCESSFULLY = 0;
        public static final int RESULT_REQUEST_CANCELLED = 1;
        /**
         * CameraX's codes 2 and 4, RESULT_INVALID_SURFACE and RESULT_WILL_NOT_PROVIDE_SURFACE, are
         * not defined in this stub.
         */
        public static final int RESULT_SURFACE_ALREADY_PROVIDED = 3;

        /**
         * CameraX's Result also has getResultCode; here the code is held but nothing reads it.
         */
        private final int resultCode;
        private final Surface surface;

        Result(int resultCode, Surface surface) {
            this.resultCode = resultCode;
            this.surface = surface;
        }

        public Surface getSurface() {
            return surface;
        }
    }
}
