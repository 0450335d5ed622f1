// Stand-in for CameraX's video encoder, as far as ShutdownTask calls it.
package app.camera.pipeline;

public interface EncoderSession {
    void shutdown();
}
