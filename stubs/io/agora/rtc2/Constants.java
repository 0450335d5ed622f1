// Stand-in for the Agora RTC SDK (io.agora.rtc2.Constants): the constants the app and the stand-in engine use.
package io.agora.rtc2;

public class Constants {
    public static final int ERR_OK = 0;
    public static final int ERR_FAILED = 1;
    public static final int ERR_INVALID_ARGUMENT = 2;
    public static final int ERR_NOT_READY = 3;
    public static final int ERR_JOIN_CHANNEL_REJECTED = 17;
    public static final int ERR_LEAVE_CHANNEL_REJECTED = 18;

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;

    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_CHANGED_CONNECTING = 0;
    public static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    public static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;

    public static final int USER_OFFLINE_QUIT = 0;
    public static final int QUALITY_EXCELLENT = 1;
    public static final int AUDIO_RECORDING_QUALITY_MEDIUM = 1;
    public static final int POSITION_RECORD = 1 << 1;

    public enum StreamFallbackOptions { STREAM_FALLBACK_OPTION_AUDIO_ONLY }

    /**
     * Only the high stream is listed here; the SDK also offers the low one.
     */
    public enum VideoStreamType { VIDEO_STREAM_HIGH }
}
