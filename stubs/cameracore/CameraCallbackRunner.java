// Stand-in for the camera pipeline's request runner, as far as its template type is read.
package cameracore;

public class CameraCallbackRunner {
    /** The CameraDevice template of the request (3 record, 4 video snapshot, ...). */
    public int templateType;
}
