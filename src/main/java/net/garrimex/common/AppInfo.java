package net.garrimex.common;

/** App settings the host sets on start; all empty by default (the keys are not in the repository). */
public final class AppInfo {
    public static boolean isDebug = false;
    public static String appId = "";
    public static String appKey = "";
    public static String language = "";
    public static String originLanguage = "";

    private AppInfo() {
    }
}
