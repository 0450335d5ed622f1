package im.zego.zegoexpress.constants;

import com.google.firebase.Logger;

/**
 * ZegoVideoFrameFormatSeries enum class
 */
public enum ZegoVideoFrameFormatSeries {

    /**
     * RGB pixel format series
     */
    RGB(0),

    /**
     * YUV pixel format series
     */
    YUV(1);

    /**
     * Lookup compares this number, so RGB maps to 0 and YUV to 1 whatever their declaration order.
     */
    private int value;

    ZegoVideoFrameFormatSeries(int value) {
        this.value = value;
    }

    /**
     * Value is a number, and this method returns the corresponding enumeration value of ZegoVideoFrameFormatSeries
     *
     * @param value Value
     * @return The enumeration value of ZegoVideoFrameFormatSeries
     */
    public static ZegoVideoFrameFormatSeries getZegoVideoFrameFormatSeries(int value) {
        try {
            if (RGB.value == value) return RGB;
            if (YUV.value == value) return YUV;
        } catch (Exception e) {
            Logger.error("The enumeration cannot be found");
        }
        // Any other number, for example 2, reaches this line and returns null; callers must check
        // before using the series.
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
