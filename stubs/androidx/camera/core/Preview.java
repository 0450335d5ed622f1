package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;

// Stand-in for CameraX (androidx.camera, not served on Maven Central): preview use case.
public final class Preview extends UseCase {
    private final Size targetResolution;
    private final int targetRotation;
    private SurfaceProvider surfaceProvider;
    private Executor surfaceProviderExecutor;

    private Preview(Size targetResolution, int targetRotation) {
        this.targetResolution = targetResolution;
        this.targetRotation = targetRotation;
    }

    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        Handler main = new Handler(Looper.getMainLooper());
        setSurfaceProvider(main::post, provider);
    }

    /**
     * Only stores the provider; CameraX also sends it a request at once if the camera already
     * runs.
     */
    public void setSurfaceProvider(Executor executor, SurfaceProvider provider) {
        this.surfaceProviderExecutor = executor;
        this.surfaceProvider = provider;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }

    /** Device side: hands a new surface request to the provider, as the camera does when it opens. */
    boolean requestSurface(SurfaceRequest request) {
        SurfaceProvider provider = surfaceProvider;
        Executor executor = surfaceProviderExecutor;
        if (provider == null || executor == null) return false;
        executor.execute(() -> provider.onSurfaceRequested(request));
        return true;
    }

    public static final class Builder {
        /**
         * Fixed 640x480 when unset; CameraX chooses a size itself.
         */
        private Size targetResolution = new Size(640, 480);
        /**
         * ROTATION_0 when unset; CameraX takes the default display's rotation.
         */
        private int targetRotation = Surface.ROTATION_0;

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public Preview build() {
            return new Preview(targetResolution, targetRotation);
        }
    }
}
