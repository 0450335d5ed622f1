// Stand-in for CameraX's DeviceQuirks: no device-specific quirks on this host.
package quirks;

import java.util.ArrayList;

import cameraconfig.QuirkSet;

public final class QuirkRegistry {
    public static final QuirkSet quirks = new QuirkSet(new ArrayList<>());

    public static QuirkSet getQuirks() {
        return quirks;
    }
}
