package app.camera.control;

import app.camera.control.g2_2;

/** Request to close the camera with the given id. */
public final class CloseByIdRequest extends g2_2 {
    public final String cameraId;
    public final ej.t_2 completion = new ej.t_2();
    /**
     * The completion object is created per request, never passed in.
     */
    public CloseByIdRequest(String cameraId) { this.cameraId = cameraId; }

    @Override public final String toString() {
        // The id is passed through a0.y_2.b before it appears in the text.
        return "RequestCloseById(" + a0.y_2.b(cameraId) + ")";
    }
}
