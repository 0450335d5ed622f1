// Stand-in for CameraX's numbered marker.
package markers;

public final class Marker {
    public Marker(int id) {
    }
}
