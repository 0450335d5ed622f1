// Stand-in for the camera pipeline's two-event listener (R8 name).
package app.camera.control;

public interface q4_2 {
    void a();

    void e();
}
