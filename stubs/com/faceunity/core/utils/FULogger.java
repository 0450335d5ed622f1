package com.faceunity.core.utils;

// Stand-in for the FaceUnity SDK (not served by any registry): logger levels.
public final class FULogger {
    private FULogger() {
    }

    public enum LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, OFF }
}
