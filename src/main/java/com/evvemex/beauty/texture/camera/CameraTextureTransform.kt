package com.evvemex.beauty.texture.camera

import android.graphics.Rect

/**
 * 纹理 → 显示 的变换描述：
 *  - [rotationDegrees] 纹理需旋转的角度。
 *  - [cropRect]       纹理内的图像区域。
 */
public data class CameraTextureTransform(
    val rotationDegrees: Int,
    val cropRect: Rect,
)
