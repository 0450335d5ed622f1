// Stand-in for the Agora RTC SDK (io.agora.rtc2.RtcEngineConfig): what RtcEngine.create reads.
package io.agora.rtc2;

import android.content.Context;

public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public IRtcEngineEventHandler mEventHandler;
    public int mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
    public LogConfig mLogConfig;

    public static class LogConfig {
        public String filePath;
    }
}
