// Stand-in for the Agora RTC SDK (io.agora.rtc2.IRtcEngineEventHandler): the callbacks the app overrides.
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    /**
     * RtcStats keeps only three of the SDK's many statistics fields.
     */
    public static class RtcStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }
}
