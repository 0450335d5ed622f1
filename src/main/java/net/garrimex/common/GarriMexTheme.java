/*
 * Holds the help centre's look and mode as mutable static fields, grouped in ColorPalette, Sdk and
 * TaskCenter. Because these are plain static fields, a value the host assigns is seen by any read
 * made after the assignment, but not by copies already taken.
 */
package net.garrimex.common;

/** Theme and mode settings of the help centre; the host may replace any of them. */
public final class GarriMexTheme {
    private GarriMexTheme() {
    }

    /**
     * Colours are #RRGGBB strings; both alphas and fontScale default to 1.0.
     */
    public static final class ColorPalette {
        public static String accent = "#FF6A00";
        public static String accentColor = "#FF6A00";
        public static String background = "#FFFFFF";
        public static String backgroundColor = "#F4F6F8";
        public static String defaultTitleColorHex = "#333333";
        public static String fallbackColorHex = "#FFFFFF";
        public static String highlightColor = "#1E88E5";
        public static String icon = "#00897B";
        public static String iconColor = "#00897B";
        public static String primary = "#1E88E5";
        public static String primaryText = "#212121";
        public static String textColor = "#212121";
        public static double backgroundAlpha = 1.0;
        public static double defaultOpacity = 1.0;
        public static float fontScale = 1.0f;

        private ColorPalette() {
        }
    }

    public static final class Sdk {
        /** 3: the SDK follows the device orientation. */
        public static int mode = 0;
        public static boolean landscape = false;

        private Sdk() {
        }
    }

    public static final class TaskCenter {
        public static boolean enabled = false;

        private TaskCenter() {
        }
    }
}
