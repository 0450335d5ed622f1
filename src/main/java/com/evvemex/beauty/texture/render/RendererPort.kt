package com.evvemex.beauty.texture.render

import android.graphics.SurfaceTexture
import android.util.Size
import com.evvemex.beauty.FaceBeautyParams
import com.evvemex.beauty.texture.camera.CameraSurfaceLease
import com.evvemex.beauty.texture.camera.CameraTextureTransform

/** What the render pipeline calls on its renderer; [OffscreenRenderer] is the one in use. */
interface RendererPort {
    fun start(width: Int, height: Int): Boolean

    fun releaseAsync(onFinished: () -> Unit)

    fun setCameraFacing(id: Int)

    fun setCameraTextureTransform(transform: CameraTextureTransform, generation: Long)

    fun prepareCameraInputSurface(size: Size, cameraStreamGeneration: Long): CameraSurfaceLease?

    fun setOutputSize(width: Int, height: Int)

    fun attachPreview(surfaceTexture: SurfaceTexture, width: Int, height: Int, force: Boolean = false): Boolean

    fun detachPreview()

    fun applyBeautyParams(params: FaceBeautyParams)

    fun prepareFaceMask(maskOn: Boolean)

    fun applyFaceMask(maskOn: Boolean)

    /** Posts [task] to the render thread; false when the renderer takes no more work. */
    fun postToRender(task: () -> Unit): Boolean
}
