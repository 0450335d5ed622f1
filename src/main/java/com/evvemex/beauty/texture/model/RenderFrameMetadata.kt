package com.evvemex.beauty.texture.model

/**
 * 一帧画面的框定元数据：纹理坐标修正 [texMatrix] 与预览、拍照各自的
 * 二维画面框定 [previewSpec]、[photoSpec]。
 */
data class RenderFrameMetadata(
    val texMatrix: FloatArray,
    val previewSpec: FramingSpec,
    val photoSpec: FramingSpec,
)
