/*
 * Turns a name-keyed FaceBeautyParams into calls on one FaceBeauty. The constructor fills two
 * lookup tables once: each double key maps to an index-based setter and each boolean key to a
 * method reference. apply then walks the params' maps and writes only known keys with non-null
 * values, and it handles the filter fields last. Nothing is reset between calls, so a property not
 * named in later params keeps its current value.
 */
package com.evvemex.beauty.effects;

import com.evvemex.beauty.FaceBeautyParams;
import com.faceunity.core.model.facebeauty.FaceBeauty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

final class FaceBeautyEffectApplier {

    /**
     * Receives a double-valued parameter and is implemented by the two index-based setter classes.
     * SetBool below is the boolean counterpart.
     */
    public interface SetParam {
        void setValue(double value);
    }

    public interface SetBool {
        void setValue(boolean value);
    }

    private final FaceBeauty faceBeauty;
    /**
     * Keys are the external parameter names. A second put with the same key would replace the
     * earlier setter, so each name has exactly one target.
     */
    private final HashMap<String, SetParam> doubleSetters = new HashMap<>();
    private final HashMap<String, SetBool> boolSetters = new HashMap<>();

    public FaceBeautyEffectApplier(FaceBeauty faceBeauty) {
        this.faceBeauty = faceBeauty;
        // Throws NullPointerException for a null FaceBeauty before either table is filled, so no
        // setter is ever built around a null target.
        Objects.requireNonNull(faceBeauty);
        registerDoubleSetters();
        registerBoolSetters();
    }

    private void registerDoubleSetters() {
        // Color / Blur
        doubleSetters.put("color_level", new DoubleIntensitySetter(faceBeauty, 0));
        doubleSetters.put("blur_level", new DoubleIntensitySetter(faceBeauty, 2));
        doubleSetters.put("red_level", new DoubleIntensitySetter(faceBeauty, 14));

        // Skin
        doubleSetters.put("sharpen", new DoubleIntensitySetter(faceBeauty, 25));
        // The two setter classes use separate index tables: CheekIntensitySetter index 0 calls
        // setFaceThreeIntensity, while DoubleIntensitySetter index 0 calls setColorIntensity.
        doubleSetters.put("face_threed", new CheekIntensitySetter(faceBeauty, 0));
        doubleSetters.put("clarity", new CheekIntensitySetter(faceBeauty, 1));
        doubleSetters.put("eye_bright", new DoubleIntensitySetter(faceBeauty, 26));
        doubleSetters.put("tooth_whiten", new DoubleIntensitySetter(faceBeauty, 27));
        doubleSetters.put("remove_pouch_strength", new DoubleIntensitySetter(faceBeauty, 28));
        // Index 29 has no case of its own and reaches DoubleIntensitySetter's default,
        // setRemoveLawPatternIntensity. Index 8 below likewise reaches CheekIntensitySetter's
        // default.
        doubleSetters.put("remove_nasolabial_folds_strength", new DoubleIntensitySetter(faceBeauty, 29));
        doubleSetters.put("delspot_level", new DoubleIntensitySetter(faceBeauty, 11));

        // Shape
        doubleSetters.put("face_shape_level", new DoubleIntensitySetter(faceBeauty, 22));
        doubleSetters.put("cheek_thinning", new CheekIntensitySetter(faceBeauty, 2));
        doubleSetters.put("cheek_v", new CheekIntensitySetter(faceBeauty, 3));
        doubleSetters.put("cheek_long", new CheekIntensitySetter(faceBeauty, 4));
        doubleSetters.put("cheek_circle", new CheekIntensitySetter(faceBeauty, 5));
        doubleSetters.put("cheek_narrow", new CheekIntensitySetter(faceBeauty, 6));
        doubleSetters.put("cheek_short", new CheekIntensitySetter(faceBeauty, 7));
        doubleSetters.put("cheek_small", new CheekIntensitySetter(faceBeauty, 8));
        doubleSetters.put("intensity_cheekbones", new DoubleIntensitySetter(faceBeauty, 1));
        doubleSetters.put("intensity_lower_jaw", new DoubleIntensitySetter(faceBeauty, 3));
        doubleSetters.put("eye_enlarging", new DoubleIntensitySetter(faceBeauty, 4));
        doubleSetters.put("intensity_eye_circle", new DoubleIntensitySetter(faceBeauty, 5));
        doubleSetters.put("intensity_brow_height", new DoubleIntensitySetter(faceBeauty, 6));
        doubleSetters.put("intensity_brow_space", new DoubleIntensitySetter(faceBeauty, 7));
        doubleSetters.put("intensity_eye_lid", new DoubleIntensitySetter(faceBeauty, 8));
        doubleSetters.put("intensity_eye_height", new DoubleIntensitySetter(faceBeauty, 9));
        doubleSetters.put("intensity_brow_thick", new DoubleIntensitySetter(faceBeauty, 10));
        doubleSetters.put("intensity_lip_thick", new DoubleIntensitySetter(faceBeauty, 12));
        doubleSetters.put("intensity_chin", new DoubleIntensitySetter(faceBeauty, 13));
        doubleSetters.put("intensity_forehead", new DoubleIntensitySetter(faceBeauty, 15));
        doubleSetters.put("intensity_nose", new DoubleIntensitySetter(faceBeauty, 16));
        doubleSetters.put("intensity_mouth", new DoubleIntensitySetter(faceBeauty, 17));
        doubleSetters.put("intensity_canthus", new DoubleIntensitySetter(faceBeauty, 18));
        doubleSetters.put("intensity_eye_space", new DoubleIntensitySetter(faceBeauty, 19));
        doubleSetters.put("intensity_eye_rotate", new DoubleIntensitySetter(faceBeauty, 20));
        doubleSetters.put("intensity_long_nose", new DoubleIntensitySetter(faceBeauty, 21));
        doubleSetters.put("intensity_philtrum", new DoubleIntensitySetter(faceBeauty, 23));
        doubleSetters.put("intensity_smile", new DoubleIntensitySetter(faceBeauty, 24));
    }

    private void registerBoolSetters() {
        // The method reference binds to the FaceBeauty held now, so this setter writes that same
        // object for the applier's lifetime.
        boolSetters.put("enable_skinseg", faceBeauty::setEnableSkinSeg);
    }

    /**
     * Unknown keys are skipped silently, so a misspelled name has no effect and raises no error.
     * Every registered key writes a distinct property, so iteration order does not change the
     * result.
     */
    public void apply(FaceBeautyParams params) {
        // Apply all double params
        for (Map.Entry<String, Double> entry : params.getDoubleParams().entrySet()) {
            SetParam setter = doubleSetters.get(entry.getKey());
            // The null check guards the unboxing in setValue. An entry such as blur_level mapped
            // to null is skipped and leaves the current blur intensity as it was.
            if (setter != null && entry.getValue() != null) {
                setter.setValue(entry.getValue());
            }
        }

        // Apply all bool params
        for (Map.Entry<String, Boolean> entry : params.getBoolParams().entrySet()) {
            SetBool setter = boolSetters.get(entry.getKey());
            if (setter != null && entry.getValue() != null) {
                setter.setValue(entry.getValue());
            }
        }

        // Special params
        String filterName = params.getFilterName();
        // A null or empty name keeps whatever filter is already set, such as the default from
        // FaceBeautyEffectDefaults.
        if (filterName != null && !filterName.isEmpty()) {
            faceBeauty.setFilterName(filterName);
        }
        // Unlike the name, the intensity is written on every call, so params meant only for skin
        // settings still overwrite the filter intensity.
        faceBeauty.setFilterIntensity(params.getFilterIntensity());
    }
}
