package im.zego.zegoexpress.callback;

import im.zego.zegoexpress.entity.ZegoAudioFrameParam;

import java.nio.ByteBuffer;

// Stand-in for the Zego Express SDK (not served by any registry): custom audio process callbacks.
public abstract class IZegoCustomAudioProcessHandler {
    public void onProcessCapturedAudioData(ByteBuffer data, int dataLength, ZegoAudioFrameParam param, double timestamp) {
    }
}
