package net.garrimex.common;

/** The signed-in session: bearer token and user id. */
public final class SessionHolder {
    public static String token = "";
    public static String userId = "";

    private SessionHolder() {
    }
}
