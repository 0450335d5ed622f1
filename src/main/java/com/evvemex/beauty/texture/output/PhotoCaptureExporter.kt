/*
 * Renders a texture through a framing spec into an offscreen RGBA framebuffer of the spec's target
 * size and reads the pixels back, then turns those pixels into an upright bitmap. readPixels needs
 * the GL context current. It builds the framebuffer and texture through ensureTarget, creates the
 * draw program on first use, and afterwards puts back the caller's framebuffer binding and
 * viewport. createBitmap makes no GL calls. release frees the program, framebuffer and texture and
 * clears the cached size, so the next readPixels rebuilds them.
 */
package com.evvemex.beauty.texture.output

import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import com.evvemex.beauty.texture.model.FramingSpec
import com.faceunity.core.program.ProgramTexture2d
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** RGBA pixels read back from the GPU, rows bottom-up as GL gives them. */
class PhotoPixelData(val width: Int, val height: Int, val pixels: ByteBuffer)

/**
 * Reads a rendered frame back for photos and evidence: the texture is drawn with the photo framing
 * into an offscreen framebuffer of the target size, then read with glReadPixels. Runs on the render
 * thread with the render context current; the bitmap is built later on any thread.
 */
internal class PhotoCaptureExporter {
    /**
     * A name of 0 means nothing exists yet. targetWidth and targetHeight record the size the
     * framebuffer and texture were made for, which ensureTarget compares against.
     */
    private var framebuffer = 0
    private var texture = 0
    private var targetWidth = 0
    private var targetHeight = 0
    /**
     * Created on the first draw and kept until release.
     */
    private var program: ProgramTexture2d? = null

    fun readPixels(textureId: Int, texMatrix: FloatArray, spec: FramingSpec): PhotoPixelData? {
        val width = spec.targetWidth
        val height = spec.targetHeight
        // Returns before any GL call when there is no texture or the size is empty.
        if (textureId == 0 || width <= 0 || height <= 0) return null
        if (!ensureTarget(width, height)) return null
        val previousFramebuffer = IntArray(1)
        // The finally block restores this binding and viewport even if drawing throws, so the
        // caller's render state is left as it was.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer, 0)
        val previousViewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0)
        // Four bytes per RGBA pixel, so 1080×1920 needs 8,294,400 bytes.
        val pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        val error: Int
        try {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
            GLES20.glViewport(0, 0, width, height)
            // Opaque black shows wherever the mvp matrix leaves the target uncovered.
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            val drawProgram = program ?: ProgramTexture2d().also { program = it }
            drawProgram.drawFrame(textureId, texMatrix, spec.mvpMatrix)
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
            // Any GL error flag set by now makes readPixels return null, but only after the
            // previous state is restored.
            error = GLES20.glGetError()
        } finally {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer[0])
            GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3])
        }
        if (error != GLES20.GL_NO_ERROR) return null
        pixels.rewind()
        return PhotoPixelData(width, height, pixels)
    }

    fun createBitmap(data: PhotoPixelData): Bitmap {
        val raw = Bitmap.createBitmap(data.width, data.height, Bitmap.Config.ARGB_8888)
        // copyPixelsFromBuffer reads from the buffer's current position and advances it, so
        // rewinding lets the same data be turned into a bitmap more than once.
        data.pixels.rewind()
        raw.copyPixelsFromBuffer(data.pixels)
        // GL rows run bottom-up; the image is flipped to top-down.
        val flip = Matrix().apply { preScale(1f, -1f) }
        // The -1 vertical scale yields a new bitmap holding the flipped copy.
        val bitmap = Bitmap.createBitmap(raw, 0, 0, data.width, data.height, flip, false)
        // The source is recycled only when a distinct bitmap came back, so the result is never
        // freed.
        if (bitmap !== raw) raw.recycle()
        return bitmap
    }

    /**
     * Needs the GL context current. Only non-zero names are deleted and all of them are then
     * zeroed, so a second call deletes nothing.
     */
    fun release() {
        program?.release()
        program = null
        if (framebuffer != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
        if (texture != 0) GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
        framebuffer = 0
        texture = 0
        targetWidth = 0
        targetHeight = 0
    }

    private fun ensureTarget(width: Int, height: Int): Boolean {
        // Matching sizes reuse the existing pair: repeated 1080×1920 captures share one
        // framebuffer, while a switch to 720×1280 frees it and builds a new one.
        if (framebuffer != 0 && width == targetWidth && height == targetHeight) return true
        release()
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        texture = ids[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // Null data allocates storage of the target size with undefined contents until something
        // is drawn.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glGenFramebuffers(1, ids, 0)
        framebuffer = ids[0]
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0)
        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
        // Unbound again here, because readPixels binds the framebuffer itself when drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        // Any failed step frees whatever was made and leaves the size at 0, so the next call
        // starts from scratch.
        if (texture == 0 || framebuffer == 0 || status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            release()
            return false
        }
        targetWidth = width
        targetHeight = height
        return true
    }
}
