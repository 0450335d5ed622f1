package im.zego.zegoexpress.constants;

import com.google.firebase.Logger;

/**
 * ZegoVideoDenoiseMode enum class
 */
public enum ZegoVideoDenoiseMode {

    /**
     * Turn off denoise mode
     */
    OFF(0),

    /**
     * Turn on denoise mode
     */
    ON(1),

    /**
     * Auto denoise mode
     */
    AUTO(2);

    /**
     * Lookup compares this number, so OFF, ON and AUTO keep 0, 1 and 2 even if the constants are
     * reordered.
     */
    private int value;

    ZegoVideoDenoiseMode(int value) {
        this.value = value;
    }

    /**
     * Value is a number, and this method returns the corresponding enumeration value of ZegoVideoDenoiseMode
     *
     * @param value Value
     * @return The enumeration value of ZegoVideoDenoiseMode
     */
    public static ZegoVideoDenoiseMode getZegoVideoDenoiseMode(int value) {
        try {
            if (OFF.value == value) return OFF;
            if (ON.value == value) return ON;
            if (AUTO.value == value) return AUTO;
        } catch (Exception e) {
            Logger.error("The enumeration cannot be found");
        }
        // Values outside 0 to 2, for example 3, end here as null rather than defaulting to OFF.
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
