package im.zego.zegoexpress.constants;

import com.google.firebase.Logger;

/**
 * ZegoVideoFlipMode enum class
 */
public enum ZegoVideoFlipMode {

    /**
     * no flip
     */
    NONE(0),

    /**
     * flip in x axis
     */
    X(1),

    /**
     * flip in y axis
     */
    Y(2),

    /**
     * flip in x axis and y axis
     */
    XY(3);

    /**
     * Lookup matches on this number rather than the ordinal; XY has its own number, 3, and is
     * matched as a single value.
     */
    private int value;

    ZegoVideoFlipMode(int value) {
        this.value = value;
    }

    /**
     * Value is a number, and this method returns the corresponding enumeration value of ZegoVideoFlipMode
     *
     * @param value Value
     * @return The enumeration value of ZegoVideoFlipMode
     */
    public static ZegoVideoFlipMode getZegoVideoFlipMode(int value) {
        try {
            if (NONE.value == value) return NONE;
            if (X.value == value) return X;
            if (Y.value == value) return Y;
            if (XY.value == value) return XY;
        } catch (Exception e) {
            Logger.error("The enumeration cannot be found");
        }
        // Numbers outside 0 to 3, such as 4, fall through and return null.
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
