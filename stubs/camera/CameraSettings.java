// Stand-in for CameraX's sized use case config base (a config type and a size).
package camera;

import android.util.Size;

import configs.ConfigType;

public abstract class CameraSettings {
    public final int format;
    public final Size size;

    public CameraSettings(int format, Size size) {
        this.format = format;
        this.size = size;
    }

    public abstract ConfigType getConfigType();
}
