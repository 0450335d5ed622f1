package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoAudioChannel;
import im.zego.zegoexpress.constants.ZegoAudioSampleRate;

// Stand-in for the Zego Express SDK (not served by any registry): custom audio processing config.
public class ZegoCustomAudioProcessConfig {
    public ZegoAudioSampleRate sampleRate = ZegoAudioSampleRate.UNKNOWN;
    public ZegoAudioChannel channel = ZegoAudioChannel.UNKNOWN;
}
