// Stand-in for CameraX's TransformUtils.within360.
package mathutil;

public final class Normalizer {
    /** Brings a value into 0..359, as degrees. */
    public static int normalize(int degrees) {
        return (degrees % 360 + 360) % 360;
    }
}
