package app.camera;

/**
 * Requests the shutdown of all currently active camera sessions.
 */
public final class CloseAllRequest extends CameraRequest {
    /**
     * A fresh instance is created with each request and is never shared between requests.
     */
    public final kotlinx.coroutines.CompletableDeferred queue = kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred((kotlinx.coroutines.Job) null);

    @Override
    public final String toString() {
        return "RequestCloseAll";
    }
}
