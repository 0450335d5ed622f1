// Stand-in for CameraX's capture callback wrapper (R8-renamed), as app.dispatch.DispatchTask kind 27 uses it.
package capture

import android.hardware.camera2.CameraCaptureSession

class CaptureCallbackWrapper(val delegate: CameraCaptureSession.CaptureCallback)
