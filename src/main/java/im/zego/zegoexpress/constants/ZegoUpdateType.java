package im.zego.zegoexpress.constants;

import com.google.firebase.Logger;

/**
 * ZegoUpdateType enum class
 */
public enum ZegoUpdateType {

    /**
     * ADD
     */
    ADD(0),

    /**
     * DELETE
     */
    DELETE(1);

    /**
     * Lookup matches on this number rather than on the ordinal, so reordering the constants keeps
     * the mapping.
     */
    private int value;

    ZegoUpdateType(int value) {
        this.value = value;
    }

    /**
     * Value is a number, and this method returns the corresponding enumeration value of ZegoUpdateType
     *
     * @param value Value
     * @return The enumeration value of ZegoUpdateType
     */
    public static ZegoUpdateType getZegoUpdateType(int value) {
        try {
            if (ADD.value == value) return ADD;
            if (DELETE.value == value) return DELETE;
        } catch (Exception e) {
            Logger.error("The enumeration cannot be found");
        }
        // Numbers other than 0 and 1, such as 2, fall through and return null, so callers must
        // check for it.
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
