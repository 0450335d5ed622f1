// Stand-in for the Agora RTC SDK (io.agora.rtc2.audio.AudioParams): the format an audio observer asks for.
package io.agora.rtc2.audio;

public class AudioParams {
    public AudioParams(int sampleRate, int channel, int mode, int samplesPerCall) {
    }
}
