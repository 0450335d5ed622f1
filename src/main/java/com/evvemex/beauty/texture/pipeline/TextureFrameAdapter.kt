/*
 * Wraps a pipeline and a ref as a (SurfaceTexture, Long) function that forwards each call to
 * OffscreenRenderPipeline.onTextureFrame, passing the timestamp before the texture.
 */
package com.evvemex.beauty.texture.pipeline

import android.graphics.SurfaceTexture
import kotlin.jvm.internal.z_2

class TextureFrameAdapter(
    private val pipeline: OffscreenRenderPipeline,
    private val ref: z_2,
) : (SurfaceTexture, Long) -> Any? {
    override fun invoke(surfaceTexture: SurfaceTexture, timestampNs: Long): Any? {
        return OffscreenRenderPipeline.onTextureFrame(pipeline, ref, timestampNs, surfaceTexture)
    }
}
