// Stand-in for the Agora RTC SDK (io.agora.rtc2.ChannelMediaOptions): the options the app sets on join.
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Integer clientRoleType;
    public Boolean autoSubscribeAudio;
    public Boolean autoSubscribeVideo;
    public Boolean publishMicrophoneTrack;
    public Boolean publishCameraTrack;
    public Boolean publishCustomVideoTrack;
    public Integer customVideoTrackId;
}
