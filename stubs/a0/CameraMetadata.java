// Stand-in for the camera pipeline's CameraMetadata (R8-renamed; used as a type only).
package a0;

public interface CameraMetadata {
}
