package net.garrimex.common;

/** Service address and the URLs exempt from encryption and signing; settings, empty by default. */
public final class ApiPaths {
    public static String domain = "";
    public static String EXCLUDED_PATH_1 = "";
    public static String EXCLUDED_PATH_2 = "";
    public static String EXCLUDED_PATH_3 = "";
    public static String EXCLUDED_PATH_4 = "";
    public static String EXCLUDED_PATH_5 = "";
    /** Upload address of UploadFileHelper, relative to domain. */
    public static String UPLOAD_FILE = "";

    private ApiPaths() {
    }
}
