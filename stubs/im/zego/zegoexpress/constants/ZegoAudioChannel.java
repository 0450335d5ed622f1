package im.zego.zegoexpress.constants;

// Stand-in for the Zego Express SDK (not served by any registry): audio channel layouts.
public enum ZegoAudioChannel {
    UNKNOWN(0), MONO(1);

    private final int value;

    ZegoAudioChannel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
