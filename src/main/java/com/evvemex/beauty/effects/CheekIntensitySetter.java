/*
 * Maps a fixed index, chosen at construction, to one of nine FaceBeauty intensity setters, and
 * passes each value given to setValue on to that setter. FaceBeautyEffectApplier builds one
 * instance per parameter name, so an index here must match the one registered there.
 */
package com.evvemex.beauty.effects;

import com.faceunity.core.model.facebeauty.FaceBeauty;

public final class CheekIntensitySetter implements FaceBeautyEffectApplier.SetParam {
    public final int index;
    public final FaceBeauty beauty;

    public CheekIntensitySetter(FaceBeauty beauty, int index) {
        this.index = index;
        this.beauty = beauty;
    }

    @Override
    public final void setValue(double value) {
        // Indices 0 to 7 each pick one setter. Any other index falls to the default, so 8
        // (registered for cheek_small), 9 and -1 all set cheek-small intensity.
        switch (index) {
            case 0:
                beauty.setFaceThreeIntensity(value);
                break;
            case 1:
                beauty.setClarityIntensity(value);
                break;
            case 2:
                beauty.setCheekThinningIntensity(value);
                break;
            case 3:
                beauty.setCheekVIntensity(value);
                break;
            case 4:
                beauty.setCheekLongIntensity(value);
                break;
            case 5:
                beauty.setCheekCircleIntensity(value);
                break;
            case 6:
                beauty.setCheekNarrowIntensity(value);
                break;
            case 7:
                beauty.setCheekShortIntensity(value);
                break;
            default:
                beauty.setCheekSmallIntensity(value);
                break;
        }
    }
}
