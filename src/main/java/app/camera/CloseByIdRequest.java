/*
 * Asks for one camera, by id, to be closed, and carries a fresh CompletableDeferred with no parent
 * job.
 */
package app.camera;

import a0.CameraIdentifierLogger;

public final class CloseByIdRequest extends CameraRequest {

    public final String cameraId;
    public final kotlinx.coroutines.CompletableDeferred completion;

    public CloseByIdRequest(String cameraId) {
        super();
        cameraId.getClass();
        this.cameraId = cameraId;
        this.completion = kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred((kotlinx.coroutines.Job) null);
    }

    @Override
    public final String toString() {
        // The id goes through CameraIdentifierLogger.format instead of being printed as is.
        return "RequestCloseById(" + CameraIdentifierLogger.format(this.cameraId) + ")";
    }

}
