package net.garrimex.ui.helper;

/** Break mode: the host's switch for tracing every user and showing trace toasts. */
public final class BreakReleaseHelper {
    public static boolean breakMode = false;

    private BreakReleaseHelper() {
    }

    public static boolean isBreak() {
        return breakMode;
    }
}
