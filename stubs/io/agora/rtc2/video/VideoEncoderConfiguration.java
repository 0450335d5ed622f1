// Stand-in for the Agora RTC SDK (io.agora.rtc2.video.VideoEncoderConfiguration): the encoder settings the app sets.
package io.agora.rtc2.video;

public class VideoEncoderConfiguration {
    /**
     * Every argument is ignored, where the SDK keeps them in public fields such as dimensions and
     * bitrate.
     */
    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
            ORIENTATION_MODE orientationMode) {
    }

    public static class VideoDimensions {
        public VideoDimensions(int width, int height) {
        }
    }

    public enum FRAME_RATE {
        FRAME_RATE_FPS_1,
        FRAME_RATE_FPS_7,
        FRAME_RATE_FPS_10,
        FRAME_RATE_FPS_15,
        FRAME_RATE_FPS_24,
        FRAME_RATE_FPS_30,
        FRAME_RATE_FPS_60
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_FIXED_PORTRAIT
    }
}
