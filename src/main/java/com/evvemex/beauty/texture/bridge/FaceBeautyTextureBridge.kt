package com.evvemex.beauty.texture.bridge

import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.util.Log
import com.evvemex.beauty.texture.SurfaceTrace
import io.flutter.view.TextureRegistry

/**
 * Texture Registry 管理组件。
 *
 * 职责：
 * - [createTexture] 创建 Flutter Texture（SurfaceTextureEntry）
 * - [disposeTexture] 释放 Flutter Texture（不影响 Rtc、不影响 OpenGL）
 * - [getSize] 查询指定 textureId 的预览尺寸
 * - [hasTexture] 检查 textureId 是否已存在
 *
 * 预览尺寸：
 * - 创建后尺寸为 (0, 0)，通过 [setPreviewSize] 设置
 *
 * [disposeTexture] 只处理 textureId 生命周期。
 */
class FaceBeautyTextureBridge(private val textureRegistry: TextureRegistry) {

    private val TAG = "FaceBeautyTextureBridge"

    data class PreviewTexture(
        val entry: TextureRegistry.SurfaceTextureEntry,
        var width: Int,
        var height: Int,
    )

    private val textures = mutableMapOf<Long, PreviewTexture>()

    /**
     * 创建 Flutter Texture。
     */
    fun createTexture(): Long {
        val entry = textureRegistry.createSurfaceTexture()
        val textureId = entry.id()

        /**
         * Size starts at 0x0 until setPreviewSize runs, so getSize cannot tell an unsized texture
         * from an unknown id.
         */
        textures[textureId] = PreviewTexture(entry, 0, 0)

        return textureId
    }

    /**
     * 释放 Flutter Texture。
     *
     * 只处理 textureId 生命周期，不影响 Rtc，不影响 OpenGL。
     */
    fun disposeTexture(textureId: Long) {
        // Removed before release, so the id is gone even if release throws; a second dispose only
        // logs a warning.
        val texture = textures.remove(textureId)
        if (texture != null) {
            // Release is timed and logged once it takes 100 ms or more.
            SurfaceTrace.measure("textureRelease", textureId = textureId) {
                try {
                    texture.entry.release()
                } catch (e: Exception) {
                    Log.e(TAG, "disposeTexture: id=$textureId error", e)
                }
            }
        } else {
            Log.w(TAG, "disposeTexture: id=$textureId not found")
        }
    }

    /**
     * 查询指定 textureId 对应的预览尺寸。
     *
     * @return Pair(width, height)，不存在时返回 (0, 0)
     */
    fun getSize(textureId: Long): Pair<Int, Int> {
        val texture = textures[textureId] ?: return Pair(0, 0)
        return Pair(texture.width, texture.height)
    }

    /**
     * 返回 textureId 对应的 SurfaceTexture。
     */
    fun getSurfaceTexture(textureId: Long): SurfaceTexture? =
        textures[textureId]?.entry?.surfaceTexture()

    /**
     * 检查 textureId 是否存在。
     */
    fun hasTexture(textureId: Long): Boolean = textures.containsKey(textureId)

    /**
     * 设置指定 textureId 的预览尺寸。
     */
    fun setPreviewSize(textureId: Long, width: Int, height: Int) {
        // Unknown ids are ignored without logging.
        val texture = textures[textureId] ?: return
        texture.width = width
        texture.height = height
        // The buffer size is applied along with the stored size, so producers render at the
        // recorded dimensions.
        texture.entry.surfaceTexture().setDefaultBufferSize(width, height)
    }

    /**
     * 释放所有 Flutter Texture。
     */
    fun releaseAll() {
        // Keys are copied first because disposeTexture removes entries; iterating the live map
        // while removing would throw ConcurrentModificationException.
        val ids = textures.toMap().keys.toList()
        for (id in ids) {
            disposeTexture(id)
        }
        textures.clear()
    }
}
