// Stand-in for CameraX's numbered marker.
package markers;

public final class Marker {
    public final int id;

    public Marker(int id) {
        this.id = id;
    }
}
