// Stand-in for CameraX's config type.
package configs;

public final class ConfigType {
    public final String name;

    public ConfigType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
