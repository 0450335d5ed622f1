package im.zego.zegoexpress.constants;

import com.google.firebase.Logger;

/**
 * ZegoVideoConfigPreset enum class
 */
public enum ZegoVideoConfigPreset {

    /**
     * 180P
     */
    PRESET_180P(0),

    /**
     * 270P
     */
    PRESET_270P(1),

    /**
     * 360P
     */
    PRESET_360P(2),

    /**
     * 540P
     */
    PRESET_540P(3),

    /**
     * 720P
     */
    PRESET_720P(4),

    /**
     * 1080P
     */
    PRESET_1080P(5);

    /**
     * Lookup matches this number, not the ordinal; each constant's number must stay unique, or the
     * first one declared wins.
     */
    private int value;

    ZegoVideoConfigPreset(int value) {
        this.value = value;
    }

    /**
     * Value is a number, and this method returns the corresponding enumeration value of ZegoVideoConfigPreset
     *
     * @param value Value
     * @return The enumeration value of ZegoVideoConfigPreset
     */
    public static ZegoVideoConfigPreset getZegoVideoConfigPreset(int value) {
        // Checks run in declaration order and stop at the first match.
        try {
            if (PRESET_180P.value == value) return PRESET_180P;
            if (PRESET_270P.value == value) return PRESET_270P;
            if (PRESET_360P.value == value) return PRESET_360P;
            if (PRESET_540P.value == value) return PRESET_540P;
            if (PRESET_720P.value == value) return PRESET_720P;
            if (PRESET_1080P.value == value) return PRESET_1080P;
        } catch (Exception e) {
            Logger.error("The enumeration cannot be found");
        }
        // Only 0 through 5 map to a preset; 6 or -1 reach this line and return null, so callers
        // must handle a missing preset.
        return null;
    }

    /**
     * Get the value of the corresponding enumeration value
     *
     * @return Value of the corresponding enumeration value
     */
    public int value() {
        return value;
    }
}
