/*
 * Holds process-wide camera defaults: a 320x240 default preview Size and one CameraSharedSettings
 * instance built when the class loads.
 */
package app.camera3;

import android.util.Size;
import sharedconfig.CameraSharedSettings;

public abstract class CameraConstants {
    public static final Size defaultPreviewSize = new Size(320, 240);
    public static final CameraSharedSettings sharedSettings;

    static {
        sharedSettings = new CameraSharedSettings();
    }

}
