package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraDevices;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

// Stand-in for CameraX (androidx.camera, not served on Maven Central): binds use cases to a lifecycle; the cameras come from CameraDevices.
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<Camera> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    /**
     * No main-thread check here, unlike CameraX; each call makes a new camera, even for an owner
     * already bound.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Preview preview = null;
        for (UseCase useCase : useCases) {
            if (useCase instanceof Preview) preview = (Preview) useCase;
        }
        // Use cases other than Preview are ignored here; without a Preview the call throws.
        if (preview == null) throw new IllegalArgumentException("No use case to bind");
        Camera camera = CameraDevices.bindCamera(owner, selector.getLensFacing(), preview);
        synchronized (bound) {
            bound.add(camera);
        }
        return camera;
    }

    public void unbindAll() {
        List<Camera> cameras;
        synchronized (bound) {
            cameras = new ArrayList<>(bound);
            bound.clear();
        }
        for (Camera camera : cameras) CameraDevices.unbindCamera(camera);
    }
}
