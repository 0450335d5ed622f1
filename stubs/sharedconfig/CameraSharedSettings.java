// Stand-in for CameraX's shared settings object (created once by CameraConstants).
package sharedconfig;

public final class CameraSharedSettings {
}
