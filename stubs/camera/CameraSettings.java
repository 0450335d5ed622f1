// Stand-in for CameraX's sized use case config base (a config type and a size).
package camera;

import android.util.Size;

import configs.ConfigType;

public abstract class CameraSettings {
    public CameraSettings(int format, Size size) {
    }

    public abstract ConfigType getConfigType();
}
