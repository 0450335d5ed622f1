/*
 * Tells whether a string is usable as a regular expression by compiling it and catching the syntax
 * error.
 */
package net.garrimex.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class RegexUtil {
    private RegexUtil() {
    }

    /** A non-empty pattern that compiles. */
    public static boolean isRegexValid(String regex) {
        // Null and "" both count as invalid before any compile is tried.
        if (TextUtils.isEmpty(regex)) {
            return false;
        }
        try {
            Pattern.compile(regex);
            return true;
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
