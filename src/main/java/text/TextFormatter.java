package text;

import java.util.regex.Pattern;

public final class TextFormatter {
    private TextFormatter() {
    }

    /** Whether the whole input matches the regex. */
    public static boolean matches(String regex, String input) {
        return Pattern.matches(regex, input);
    }
}
