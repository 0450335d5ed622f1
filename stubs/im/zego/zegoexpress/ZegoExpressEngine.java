package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoCustomAudioProcessHandler;
import im.zego.zegoexpress.callback.IZegoCustomVideoCaptureHandler;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.entity.ZegoAudioFrameParam;
import im.zego.zegoexpress.entity.ZegoCustomAudioProcessConfig;
import im.zego.zegoexpress.entity.ZegoEngineProfile;

import java.nio.ByteBuffer;

// Stand-in for the Zego Express SDK (not served by any registry): the engine. Publishing starts the custom video capture
// (onStart) and a capture thread that hands 10 ms of silent PCM to the custom audio process handler;
// texture frames are taken only while capture is started, and counted.
public final class ZegoExpressEngine {
    private static volatile ZegoExpressEngine engine;

    private volatile IZegoCustomVideoCaptureHandler videoCaptureHandler;
    private volatile IZegoCustomAudioProcessHandler audioProcessHandler;
    private volatile ZegoCustomAudioProcessConfig audioProcessConfig;
    private volatile boolean capturing;
    private volatile int captureRotation;
    private volatile long sentVideoFrames;
    private Thread audioThread;

    private ZegoExpressEngine() {
    }

    /**
     * The profile and event handler are ignored here; the Express SDK takes its app ID and
     * scenario from the profile and reports engine events to the handler.
     */
    public static synchronized ZegoExpressEngine createEngine(ZegoEngineProfile profile, Object eventHandler) {
        if (engine == null) engine = new ZegoExpressEngine();
        return engine;
    }

    public static void destroyEngine(Runnable callback) {
        ZegoExpressEngine old;
        synchronized (ZegoExpressEngine.class) {
            old = engine;
            engine = null;
        }
        if (old != null) old.stopPublishingStream();
        if (callback != null) callback.run();
    }

    public static ZegoExpressEngine getEngine() {
        return engine;
    }

    public void setCustomVideoCaptureHandler(IZegoCustomVideoCaptureHandler handler) {
        videoCaptureHandler = handler;
    }

    /**
     * The channel is ignored, so one rotation serves every channel; the SDK keeps it per publish
     * channel.
     */
    public void setCustomVideoCaptureRotation(int rotation, ZegoPublishChannel channel) {
        captureRotation = rotation;
    }

    public int getCustomVideoCaptureRotation() {
        return captureRotation;
    }

    public void resetCustomVideoCaptureTextureContext(ZegoPublishChannel channel) {
    }

    public void sendCustomVideoCaptureTextureData(int textureID, int width, int height, double referenceTimeMillisecond, ZegoPublishChannel channel) {
        if (capturing && textureID != 0 && width > 0 && height > 0) sentVideoFrames++;
    }

    public long getSentVideoFrameCount() {
        return sentVideoFrames;
    }

    public void setCustomAudioProcessHandler(IZegoCustomAudioProcessHandler handler) {
        audioProcessHandler = handler;
    }

    public void enableCustomAudioCaptureProcessing(boolean enable, ZegoCustomAudioProcessConfig config) {
        audioProcessConfig = enable ? config : null;
    }

    /**
     * The stream ID is ignored and nothing is published, while the SDK pushes the stream under
     * that ID.
     */
    public synchronized void startPublishingStream(String streamID) {
        if (capturing) return;
        capturing = true;
        IZegoCustomVideoCaptureHandler handler = videoCaptureHandler;
        if (handler != null) handler.onStart(ZegoPublishChannel.MAIN);
        audioThread = new Thread(this::captureAudio, "ZegoAudioCapture");
        audioThread.start();
    }

    public void stopPublishingStream() {
        Thread thread;
        synchronized (this) {
            if (!capturing) return;
            capturing = false;
            thread = audioThread;
            audioThread = null;
        }
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        IZegoCustomVideoCaptureHandler handler = videoCaptureHandler;
        if (handler != null) handler.onStop(ZegoPublishChannel.MAIN);
    }

    private void captureAudio() {
        long startMs = System.currentTimeMillis();
        long frames = 0;
        while (capturing) {
            ZegoCustomAudioProcessConfig config = audioProcessConfig;
            IZegoCustomAudioProcessHandler handler = audioProcessHandler;
            if (config != null && handler != null) {
                int samples = config.sampleRate.value() / 100;
                int bytes = samples * 2 * Math.max(config.channel.value(), 1);
                ByteBuffer data = ByteBuffer.allocateDirect(bytes);
                ZegoAudioFrameParam param = new ZegoAudioFrameParam();
                param.sampleRate = config.sampleRate;
                param.channel = config.channel;
                handler.onProcessCapturedAudioData(data, bytes, param, startMs + frames * 10.0);
            }
            frames++;
            long wait = startMs + frames * 10 - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
