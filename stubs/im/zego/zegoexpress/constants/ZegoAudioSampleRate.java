package im.zego.zegoexpress.constants;

// Stand-in for the Zego Express SDK (not served by any registry): audio sample rates.
public enum ZegoAudioSampleRate {
    UNKNOWN(0), ZEGO_AUDIO_SAMPLE_RATE_16K(16000);

    private final int value;

    ZegoAudioSampleRate(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
