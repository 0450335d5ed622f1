/*
 * Builds a FaceBeauty from the face beautification bundle and seeds it with starting values picked
 * by device level. FaceBeautyEffects calls create at install, and calls applyDefaults again when
 * asked to reapply a level.
 */
package com.evvemex.beauty.effects;

import com.faceunity.core.entity.FUBundleData;
import com.faceunity.core.model.facebeauty.FaceBeauty;

final class FaceBeautyEffectDefaults {

    private static final String BUNDLE_FACE_BEAUTIFICATION = "graphics/face_beautification.bundle";

    private FaceBeautyEffectDefaults() {
    }

    public static FaceBeauty create(int deviceLevel) {
        FaceBeauty bundle = new FaceBeauty(new FUBundleData(BUNDLE_FACE_BEAUTIFICATION));
        applyDefaults(bundle, deviceLevel);
        return bundle;
    }

    public static void applyDefaults(FaceBeauty bundle, int deviceLevel) {
        // Level 1 and above gets the full preset. A level of 0 or below only sets blur intensity
        // to 3.6 and leaves every other property unchanged.
        if (deviceLevel >= 1) {
            bundle.setFilterName("ziran1");
            bundle.setFilterIntensity(0.4);
            bundle.setBlurType(2);
            bundle.setSharpenIntensity(0.6);
            bundle.setColorIntensity(0.4);
            bundle.setRedIntensity(0.3);
            bundle.setFaceThreeIntensity(0.4);
            bundle.setEyeBrightIntensity(0.4);
            // Level 2 and above doubles the two removal intensities to 0.8, instead of 0.4.
            if (deviceLevel >= 2) {
                bundle.setRemovePouchIntensity(0.8);
                bundle.setRemoveLawPatternIntensity(0.8);
            } else {
                bundle.setRemovePouchIntensity(0.4);
                bundle.setRemoveLawPatternIntensity(0.4);
            }
            bundle.setFaceShapeIntensity(1.0);
            bundle.setEyeEnlargingIntensity(0.4);
            bundle.setCheekVIntensity(0.5);
            bundle.setNoseIntensity(0.5);
            bundle.setMouthIntensity(0.5);
            bundle.setSmileIntensity(0.35);
            bundle.setLowerJawIntensity(0.1);
            bundle.setBlurIntensity(3.3);
        } else {
            bundle.setBlurIntensity(3.6);
        }
    }
}
