package im.zego.zegoexpress.constants;

import com.google.firebase.Logger;

/**
 * ZegoVideoEncodeEnhanceLevelMode enum class
 */
public enum ZegoVideoEncodeEnhanceLevelMode {

    /**
     * Auto enhance the video
     */
    AUTO(0),

    /**
     * Fixed level for enhance the video
     */
    FIX(1);

    /**
     * The lookup matches on this number, so AUTO is 0 and FIX is 1 regardless of declaration
     * order.
     */
    private int value;

    ZegoVideoEncodeEnhanceLevelMode(int value) {
        this.value = value;
    }

    /**
     * Value is a number, and this method returns the corresponding enumeration value of ZegoVideoEncodeEnhanceLevelMode
     *
     * @param value Value
     * @return The enumeration value of ZegoVideoEncodeEnhanceLevelMode
     */
    public static ZegoVideoEncodeEnhanceLevelMode getZegoVideoEncodeEnhanceLevelMode(int value) {
        try {
            if (AUTO.value == value) return AUTO;
            if (FIX.value == value) return FIX;
        } catch (Exception e) {
            Logger.error("The enumeration cannot be found");
        }
        // Any other number, for example 2, returns null, so callers must not assume AUTO as a
        // fallback.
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
