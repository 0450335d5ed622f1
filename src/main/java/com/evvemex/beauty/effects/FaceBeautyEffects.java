/*
 * Manages the beauty effect on one FURenderKit. install builds the default FaceBeauty and its
 * applier once. The apply methods install it lazily, write into that same FaceBeauty and hand it
 * back to the render kit, and release blocks further beauty calls. The face mask is handled by
 * FaceMaskEffect.
 */
package com.evvemex.beauty.effects;

import com.evvemex.beauty.FaceBeautyParams;
import com.evvemex.beauty.FaceBeautySdkState;
import com.faceunity.core.faceunity.FUAIKit;
import com.faceunity.core.faceunity.FURenderKit;
import com.faceunity.core.model.facebeauty.FaceBeauty;

public final class FaceBeautyEffects {

    private final FURenderKit renderKit;
    private final FUAIKit aiKit;
    private final FaceMaskEffect faceMask;

    private boolean installed;
    private boolean released;
    private FaceBeauty faceBeauty;
    private FaceBeautyEffectApplier faceBeautyApplier;
    private FaceBeautyParams lastBeautyParams;

    public FaceBeautyEffects(FURenderKit renderKit) {
        this.renderKit = renderKit;
        this.aiKit = FUAIKit.getInstance();
        this.faceMask = new FaceMaskEffect(renderKit);
    }

    public void install() {
        // Once the object is released or installed, a call does nothing, so the FaceBeauty and
        // applier are built at most once.
        if (released || installed) return;

        int deviceLevel = FaceBeautySdkState.INSTANCE.prepareDeviceLevel();
        FaceBeauty bundle = FaceBeautyEffectDefaults.create(deviceLevel);
        FaceBeautyEffectApplier applier = new FaceBeautyEffectApplier(bundle);

        renderKit.setFaceBeauty(bundle);
        aiKit.setMaxFaces(4);

        this.faceBeauty = bundle;
        this.faceBeautyApplier = applier;
        installed = true;
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        faceMask.release();
    }

    public void applyBeautyParams(FaceBeautyParams params) {
        if (released) return;
        ensureInstalled();
        faceBeautyApplier.apply(params);
        // Kept so that applyDeviceLevelDefaults can lay these values back over new defaults.
        lastBeautyParams = params;
        renderKit.setFaceBeauty(faceBeauty);
    }

    public void applyDeviceLevelDefaults(int deviceLevel) {
        if (released) return;
        ensureInstalled();
        // Defaults go first and the last params after, so user values win. With level 2 defaults
        // setting eye enlarging to 0.4 and the last params holding eye_enlarging 0.7, the result
        // is 0.7.
        FaceBeautyEffectDefaults.applyDefaults(faceBeauty, deviceLevel);
        if (lastBeautyParams != null) {
            faceBeautyApplier.apply(lastBeautyParams);
        }
        renderKit.setFaceBeauty(faceBeauty);
    }

    public void applyFaceMask(boolean enabled) {
        faceMask.apply(enabled);
    }

    public void prepareFaceMask(boolean enabled) {
        faceMask.prepare(enabled);
    }

    private void ensureInstalled() {
        if (!installed) {
            install();
        }
    }
}
