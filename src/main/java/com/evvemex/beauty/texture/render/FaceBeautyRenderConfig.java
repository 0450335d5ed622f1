/*
 * Non-instantiable holder whose apply calls install on the given FaceBeautyEffects.
 */
package com.evvemex.beauty.texture.render;

import com.evvemex.beauty.effects.FaceBeautyEffects;

final class FaceBeautyRenderConfig {

    private FaceBeautyRenderConfig() {
    }

    public static void apply(FaceBeautyEffects effects) {
        effects.install();
    }
}
