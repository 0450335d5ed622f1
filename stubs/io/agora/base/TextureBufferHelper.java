// Stand-in for the Agora base SDK (io.agora.base.TextureBufferHelper): wraps GL textures of one EGL context as frame buffers.
package io.agora.base;

import android.graphics.Matrix;

import io.agora.base.internal.video.EglBase;

public class TextureBufferHelper {
    private final String name;
    private final EglBase.Context sharedContext;
    private boolean disposed;

    private TextureBufferHelper(String name, EglBase.Context sharedContext) {
        this.name = name;
        this.sharedContext = sharedContext;
    }

    public static TextureBufferHelper create(String name, EglBase.Context sharedContext) {
        return new TextureBufferHelper(name, sharedContext);
    }

    public VideoFrame.TextureBuffer wrapTextureBuffer(int width, int height, VideoFrame.TextureBuffer.Type type,
            int textureId, Matrix transformMatrix) {
        if (disposed) {
            throw new IllegalStateException(name + " is disposed");
        }
        // This buffer ignores every argument and its release does nothing, whereas the SDK's
        // buffer carries the given size, type, texture and matrix.
        return new VideoFrame.TextureBuffer() {
            @Override public void release() { }
        };
    }

    public void dispose() {
        disposed = true;
    }
}
