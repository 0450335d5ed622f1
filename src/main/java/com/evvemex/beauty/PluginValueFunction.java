/*
 * Binds a FaceBeautyPlugin into a one-argument callback. The selector decides whether the argument
 * is treated as a String, a FaceBeautyCameraStatus or an Integer for one of three static plugin
 * methods.
 */
package com.evvemex.beauty;

import ri.l_2;

public final class PluginValueFunction implements l_2 {
    public final int selector;
    public final FaceBeautyPlugin plugin;

    public PluginValueFunction(FaceBeautyPlugin faceBeautyPlugin, int selector) {
        this.selector = selector;
        this.plugin = faceBeautyPlugin;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                return FaceBeautyPlugin.release(this.plugin, (String) obj);
            case 1:
                return FaceBeautyPlugin.registerRenderOnThread(this.plugin, (FaceBeautyCameraStatus) obj);
            // Any selector other than 0 or 1 ends here. The argument is unboxed, so a null Integer
            // throws NullPointerException.
            default:
                return FaceBeautyPlugin.registerGraphicsTextureUpload(this.plugin, ((Integer) obj).intValue());
        }
    }
}
