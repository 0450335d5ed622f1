// Stand-in for the Agora base SDK (io.agora.base.VideoFrame): a frame holding a buffer, rotation and timestamp.
package io.agora.base;

public class VideoFrame {
    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public void release() {
        buffer.release();
    }

    public interface Buffer {
        void release();
    }

    public interface TextureBuffer extends Buffer {
        enum Type { RGB }
    }
}
