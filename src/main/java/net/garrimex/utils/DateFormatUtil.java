package net.garrimex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    private DateFormatUtil() {
    }

    /** Now, in the pattern. */
    public static String dateFormat(String pattern) {
        return dateFormat(System.currentTimeMillis(), pattern);
    }

    /** The time in ms, in the pattern (null: yyyy-MM-dd HH:mm). */
    public static String dateFormat(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern != null ? pattern : DEFAULT_PATTERN, Locale.getDefault())
                .format(new Date(timeMillis));
    }
}
