/*
 * Forwards a double to one of thirty FaceBeauty intensity setters, chosen by an index fixed at
 * construction. FaceBeautyEffectApplier registers one instance per parameter name, and each
 * setValue call switches on the stored index again. The index-to-setter table here and the indices
 * passed in registerDoubleSetters must stay in step, because nothing checks that an index is in
 * range.
 */
package com.evvemex.beauty.effects;

import com.faceunity.core.model.facebeauty.FaceBeauty;

public final class DoubleIntensitySetter implements FaceBeautyEffectApplier.SetParam {
    /**
     * Both fields are final, so an instance always writes the same property of the same
     * FaceBeauty.
     */
    public final int index;
    public final FaceBeauty beauty;

    public DoubleIntensitySetter(FaceBeauty beauty, int index) {
        this.index = index;
        this.beauty = beauty;
    }

    @Override
    public final void setValue(double value) {
        // Cases 0 to 28 each name one setter. The numbering does not follow the order of keys in
        // the applier: for example, index 14 is red intensity and 25 is sharpen.
        switch (index) {
            case 0:
                beauty.setColorIntensity(value);
                break;
            case 1:
                beauty.setCheekBonesIntensity(value);
                break;
            case 2:
                beauty.setBlurIntensity(value);
                break;
            case 3:
                beauty.setLowerJawIntensity(value);
                break;
            case 4:
                beauty.setEyeEnlargingIntensity(value);
                break;
            case 5:
                beauty.setEyeCircleIntensity(value);
                break;
            case 6:
                beauty.setBrowHeightIntensity(value);
                break;
            case 7:
                beauty.setBrowSpaceIntensity(value);
                break;
            case 8:
                beauty.setEyeLidIntensity(value);
                break;
            case 9:
                beauty.setEyeHeightIntensity(value);
                break;
            case 10:
                beauty.setBrowThickIntensity(value);
                break;
            case 11:
                beauty.setDelspotIntensity(value);
                break;
            case 12:
                beauty.setLipThickIntensity(value);
                break;
            case 13:
                beauty.setChinIntensity(value);
                break;
            case 14:
                beauty.setRedIntensity(value);
                break;
            case 15:
                beauty.setForHeadIntensity(value);
                break;
            case 16:
                beauty.setNoseIntensity(value);
                break;
            case 17:
                beauty.setMouthIntensity(value);
                break;
            case 18:
                beauty.setCanthusIntensity(value);
                break;
            case 19:
                beauty.setEyeSpaceIntensity(value);
                break;
            case 20:
                beauty.setEyeRotateIntensity(value);
                break;
            case 21:
                beauty.setLongNoseIntensity(value);
                break;
            case 22:
                beauty.setFaceShapeIntensity(value);
                break;
            case 23:
                beauty.setPhiltrumIntensity(value);
                break;
            case 24:
                beauty.setSmileIntensity(value);
                break;
            case 25:
                beauty.setSharpenIntensity(value);
                break;
            case 26:
                beauty.setEyeBrightIntensity(value);
                break;
            case 27:
                beauty.setToothIntensity(value);
                break;
            case 28:
                beauty.setRemovePouchIntensity(value);
                break;
            // Reached by index 29, which the applier registers for
            // remove_nasolabial_folds_strength, and by any index above 29 or below 0.
            default:
                beauty.setRemoveLawPatternIntensity(value);
                break;
        }
    }
}
