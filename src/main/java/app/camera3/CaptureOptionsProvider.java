/*
 * Supplies extra capture-request options as a map, chosen from a callback runner.
 */
package app.camera3;

import cameracore.CameraCallbackRunner;

import java.util.Map;

public interface CaptureOptionsProvider {
    Map captureOptions(CameraCallbackRunner callbacks);
}
