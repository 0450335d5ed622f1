// Stand-in for the camera pipeline's deferrable surface, as far as it is closed.
package stream;

public abstract class CameraSettings {
    public abstract void close();
}
