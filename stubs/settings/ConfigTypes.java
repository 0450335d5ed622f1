// Stand-in for CameraX's config types.
package settings;

import configs.ConfigType;

public final class ConfigTypes {
    public static final ConfigType DEFAULT = new ConfigType("DEFAULT");
}
