// Stand-in for the camera pipeline's camera metadata over CameraCharacteristics.
package app.camera;

import android.hardware.camera2.CameraCharacteristics;

import a0.CameraMetadata;

public class CameraCharacteristicsHolder implements CameraMetadata {
    public final CameraCharacteristics characteristics;

    public CameraCharacteristicsHolder(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public <T> T get(CameraCharacteristics.Key<T> key) {
        return characteristics.get(key);
    }
}
