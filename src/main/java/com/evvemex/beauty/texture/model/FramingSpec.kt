package com.evvemex.beauty.texture.model

/**
 * 画面框定：目标尺寸与取景变换（MVP）矩阵。
 */
data class FramingSpec(val targetWidth: Int, val targetHeight: Int, val mvpMatrix: FloatArray)
