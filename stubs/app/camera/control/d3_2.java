// Stand-in for the camera pipeline's two-event callback (R8 name).
package app.camera.control;

public interface d3_2 {
    void a();

    void e();
}
