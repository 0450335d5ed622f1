/*
 * Wraps an existing OpenGL texture as an Agora video frame and pushes it into the engine under a
 * given video source id. A TextureBufferHelper is created lazily and reused while the same
 * EGLContext keeps arriving; a different context disposes the old helper and builds a new one.
 * Call dispose to release the helper. pushTexture returns null when the engine, source id or
 * context is missing, and otherwise returns the engine's push result.
 */
package com.evdedex.rtc

import android.graphics.Matrix
import android.opengl.EGLContext
import io.agora.base.TextureBufferHelper
import io.agora.base.VideoFrame
import io.agora.base.internal.video.EglBase14
import io.agora.rtc2.RtcEngine

class AgoraExternalVideoPusher {
    private var textureHelper: TextureBufferHelper? = null
    private var lastEglContext: EGLContext? = null
    private val identityMatrix: Matrix = Matrix()
    /**
     * Scaling by -1 and then translating by 1 maps texture x to 1 - x, so x 0.25 becomes -0.25 and
     * then 0.75, a horizontal flip within the 0..1 range.
     */
    private val mirrorMatrix: Matrix = Matrix().also { matrix ->
        matrix.preScale(-1f, 1f)
        matrix.postTranslate(1f, 0f)
    }

    fun dispose() {
        textureHelper?.dispose()
        textureHelper = null
        lastEglContext = null
    }

    fun pushTexture(
        engine: RtcEngine?,
        videoSourceId: Int?,
        textureId: Int,
        width: Int,
        height: Int,
        rotation: Int,
        eglContext: EGLContext?,
        mirror: Boolean
    ): Int? {
        if (engine == null || videoSourceId == null || eglContext == null) {
            return null
        }

        // Any change of context triggers a full rebuild, because a helper is tied to the context
        // it was created with.
        if (textureHelper == null || lastEglContext != eglContext) {
            dispose()
            textureHelper = TextureBufferHelper.create(
                "AgoraTextureHelper",
                EglBase14.Context(eglContext)
            )
            lastEglContext = eglContext
        }

        val helper = textureHelper ?: return null
        val textureMatrix = if (mirror) mirrorMatrix else identityMatrix
        val buffer = helper.wrapTextureBuffer(
            width,
            height,
            VideoFrame.TextureBuffer.Type.RGB,
            textureId,
            textureMatrix
        )
        val frame = VideoFrame(
            buffer,
            rotation,
            engine.currentMonotonicTimeInMs * 1_000_000L
        )

        // The finally block releases the frame whether the push returns or throws.
        return try {
            engine.pushExternalVideoFrameById(frame, videoSourceId)
        } finally {
            frame.release()
        }
    }
}
