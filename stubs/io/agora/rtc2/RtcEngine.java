// Stand-in for the Agora RTC SDK (io.agora.rtc2.RtcEngine): one engine per process, joined to the in-process
// RtcMediaServer. Callbacks run on the engine's own thread (a HandlerThread, so timed reports follow the Android
// clock), as the SDK's do. Its microphone captures silence (16 kHz mono, 20 ms frames), handed to the audio frame
// observer and to the audio recording (a WAV file).
package io.agora.rtc2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import io.agora.base.VideoFrame;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class RtcEngine {
    private static final int MIC_SAMPLE_RATE = 16_000;
    private static final int MIC_FRAME_SAMPLES = 320;
    private static final int NETWORK_QUALITY_INTERVAL_MS = 2_000;

    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final HandlerThread callbackThread = new HandlerThread("RtcEngine-callbacks");
    private final Handler callbacks;
    private final Random random = new Random();
    private final Set<Integer> customVideoTracks = new HashSet<>();
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private IAudioFrameObserver audioFrameObserver;
    private boolean videoEnabled;
    private int nextTrackId = 1;
    private long pushedFrames;
    private int volumeIntervalMs;

    private String channelId;
    private int localUid;
    private long joinedAtMs;
    private int lastLevel;
    // Bumped when the channel or the volume interval changes; timed reports of an older value stop.
    private int channelSession;
    private int volumeSession;
    private RandomAccessFile recording;
    private int recordedBytes;

    protected RtcEngine(RtcEngineConfig config) {
        this.handler = config.mEventHandler != null ? config.mEventHandler : new IRtcEngineEventHandler() {};
        callbackThread.start();
        callbacks = new Handler(callbackThread.getLooper());
    }

    /** Returns the process's engine, creating it on the first call, as the SDK does. */
    public static synchronized RtcEngine create(RtcEngineConfig config) {
        if (instance == null) {
            if (config == null || config.mContext == null || config.mAppId == null || config.mAppId.isEmpty()) {
                throw new IllegalArgumentException("RtcEngine.create: invalid context or appId");
            }
            instance = new RtcEngine(config);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        synchronized (instance) {
            if (instance.channelId != null) {
                instance.stopChannel();
            }
            instance.callbackThread.quitSafely();
        }
        instance = null;
    }

    /**
     * Returns 0 and ignores the option, where the SDK applies it to weak remote streams.
     */
    public synchronized int setRemoteSubscribeFallbackOption(Constants.StreamFallbackOptions option) {
        return Constants.ERR_OK;
    }

    /**
     * The configuration is ignored, whereas the SDK encodes local video with it.
     */
    public synchronized int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return Constants.ERR_OK;
    }

    public synchronized int enableVideo() {
        videoEnabled = true;
        return Constants.ERR_OK;
    }

    /**
     * Returns 0 without stopping anything, unlike the SDK, which stops the local preview.
     */
    public synchronized int stopPreview() {
        return Constants.ERR_OK;
    }

    /**
     * Only checks that video is enabled; the SDK switches between front and rear cameras.
     */
    public synchronized int switchCamera() {
        if (!videoEnabled) {
            return -Constants.ERR_NOT_READY;
        }
        return Constants.ERR_OK;
    }

    public synchronized int createCustomVideoTrack() {
        int trackId = nextTrackId++;
        customVideoTracks.add(trackId);
        return trackId;
    }

    public synchronized int destroyCustomVideoTrack(int trackId) {
        return customVideoTracks.remove(trackId) ? Constants.ERR_OK : -Constants.ERR_INVALID_ARGUMENT;
    }

    /**
     * Valid frames are only counted, never encoded or sent, unlike the SDK, which publishes them
     * on the custom track.
     */
    public synchronized int pushExternalVideoFrameById(VideoFrame frame, int trackId) {
        if (frame == null || !customVideoTracks.contains(trackId)) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        pushedFrames++;
        return Constants.ERR_OK;
    }

    public long getCurrentMonotonicTimeInMs() {
        return SystemClock.elapsedRealtime();
    }

    public synchronized int registerAudioFrameObserver(IAudioFrameObserver observer) {
        audioFrameObserver = observer;
        return Constants.ERR_OK;
    }

    /**
     * The token and options are ignored, whereas the SDK checks the token and applies role,
     * subscribe and publish settings from options.
     */
    public synchronized int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        if (channelId == null || channelId.isEmpty()) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (this.channelId != null) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        // uid 0 asks the server to assign one.
        int self = uid != 0 ? uid : 1 + random.nextInt(Integer.MAX_VALUE - 1);
        this.channelId = channelId;
        localUid = self;
        joinedAtMs = SystemClock.elapsedRealtime();
        post(() -> handler.onConnectionStateChanged(
                Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING));
        List<Integer> present = RtcMediaServer.join(channelId, self, this);
        post(() -> {
            handler.onConnectionStateChanged(
                    Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
            handler.onJoinChannelSuccess(channelId, self, elapsedMs());
        });
        for (int remote : present) {
            post(() -> handler.onUserJoined(remote, elapsedMs()));
        }
        int session = ++channelSession;
        every(0, MIC_FRAME_SAMPLES * 1000L / MIC_SAMPLE_RATE, () -> session == channelSession, this::captureFrame);
        every(NETWORK_QUALITY_INTERVAL_MS, NETWORK_QUALITY_INTERVAL_MS, () -> session == channelSession,
                this::reportNetworkQuality);
        scheduleVolumeReports();
        return Constants.ERR_OK;
    }

    public synchronized int leaveChannel() {
        if (channelId == null) {
            return -Constants.ERR_LEAVE_CHANNEL_REJECTED;
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        // Nothing leaves this process, so no bytes are counted.
        stats.totalDuration = elapsedMs() / 1000;
        stopChannel();
        post(() -> {
            handler.onConnectionStateChanged(
                    Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
            handler.onLeaveChannel(stats);
        });
        return Constants.ERR_OK;
    }

    /**
     * smooth and reportVad are ignored, and only the local user is reported, as uid 0; the SDK
     * also reports remote speakers.
     */
    public synchronized int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        if (interval > 0 && interval < 10) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        volumeIntervalMs = Math.max(interval, 0);
        scheduleVolumeReports();
        return Constants.ERR_OK;
    }

    /** Records the microphone into filePath (a WAV file) until stopAudioRecording or leaving the channel. */
    public synchronized int startAudioRecording(String filePath, int quality) {
        if (channelId == null) {
            return -Constants.ERR_NOT_READY;
        }
        if (filePath == null || filePath.isEmpty()) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        finishRecording();
        try {
            // quality is ignored and the file is always 16 kHz mono 16-bit WAV whatever its
            // extension; the SDK picks the format from the extension.
            RandomAccessFile file = new RandomAccessFile(filePath, "rw");
            file.setLength(0);
            file.write(wavHeader(0));
            recording = file;
            recordedBytes = 0;
        } catch (IOException e) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        return Constants.ERR_OK;
    }

    public synchronized int stopAudioRecording() {
        if (recording == null) {
            return -Constants.ERR_FAILED;
        }
        return finishRecording() ? Constants.ERR_OK : -Constants.ERR_FAILED;
    }

    /**
     * Only stores the canvas for getRemoteVideoCanvas; nothing renders into the view, unlike the
     * SDK.
     */
    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas.view == null) {
            remoteCanvases.remove(canvas.uid);
        } else {
            remoteCanvases.put(canvas.uid, canvas);
        }
        return Constants.ERR_OK;
    }

    /** Stand-in only: the canvas a remote uid's video renders to, read back by tests and the console. */
    public synchronized VideoCanvas getRemoteVideoCanvas(int uid) {
        return remoteCanvases.get(uid);
    }

    /**
     * Ignored here; the SDK stops or resumes receiving that user's video.
     */
    public synchronized int muteRemoteVideoStream(int uid, boolean muted) {
        return Constants.ERR_OK;
    }

    /**
     * Ignored here; the SDK receives the high or low stream as asked.
     */
    public synchronized int setRemoteVideoStreamType(int uid, Constants.VideoStreamType streamType) {
        return Constants.ERR_OK;
    }

    void remoteUserJoined(int uid) {
        post(() -> handler.onUserJoined(uid, elapsedMs()));
    }

    void remoteUserOffline(int uid, int reason) {
        post(() -> handler.onUserOffline(uid, reason));
    }

    private void stopChannel() {
        finishRecording();
        channelSession++;
        volumeSession++;
        RtcMediaServer.leave(channelId, localUid, Constants.USER_OFFLINE_QUIT);
        channelId = null;
    }

    private void scheduleVolumeReports() {
        int session = ++volumeSession;
        if (channelId != null && volumeIntervalMs > 0) {
            every(volumeIntervalMs, volumeIntervalMs, () -> session == volumeSession, this::reportVolume);
        }
    }

    /** Runs task on the callback thread after delay, then every period, while live holds. */
    private void every(long delayMs, long periodMs, BooleanSupplier live, Runnable task) {
        callbacks.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (RtcEngine.this) {
                    if (!live.getAsBoolean()) {
                        return;
                    }
                }
                task.run();
                callbacks.postDelayed(this, periodMs);
            }
        }, delayMs);
    }

    // One microphone frame: to the observer (if it observes recorded audio) and into the recording.
    private synchronized void captureFrame() {
        if (channelId == null) {
            return;
        }
        ByteBuffer frame = ByteBuffer.allocateDirect(MIC_FRAME_SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        for (int i = 0; i < MIC_FRAME_SAMPLES; i++) {
            peak = Math.max(peak, Math.abs(frame.getShort(i * 2)));
        }
        lastLevel = peak * 255 / 32768;
        IAudioFrameObserver observer = audioFrameObserver;
        // Frames are always 320 samples of 16 kHz mono, unlike the SDK, which formats recorded
        // frames by the observer's getRecordAudioParams.
        if (observer != null && (observer.getObservedAudioFramePosition() & Constants.POSITION_RECORD) != 0) {
            observer.onRecordAudioFrame(channelId, 0, MIC_FRAME_SAMPLES, 2, 1, MIC_SAMPLE_RATE,
                    frame, getCurrentMonotonicTimeInMs(), 0);
        }
        if (recording != null) {
            try {
                byte[] bytes = new byte[MIC_FRAME_SAMPLES * 2];
                frame.position(0);
                frame.get(bytes);
                recording.write(bytes);
                recordedBytes += bytes.length;
            } catch (IOException e) {
                finishRecording();
            }
        }
    }

    private void reportVolume() {
        int level;
        synchronized (this) {
            level = lastLevel;
        }
        IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
        local.uid = 0;
        local.volume = level;
        handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[] {local}, level);
    }

    private void reportNetworkQuality() {
        // The server is in this process: the link is as good as it gets.
        handler.onNetworkQuality(0, Constants.QUALITY_EXCELLENT, Constants.QUALITY_EXCELLENT);
    }

    private boolean finishRecording() {
        RandomAccessFile file = recording;
        if (file == null) {
            return true;
        }
        recording = null;
        try {
            file.seek(0);
            file.write(wavHeader(recordedBytes));
            file.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] wavHeader(int dataBytes) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(MIC_SAMPLE_RATE).putInt(MIC_SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataBytes);
        return header.array();
    }

    private int elapsedMs() {
        return (int) (SystemClock.elapsedRealtime() - joinedAtMs);
    }

    private void post(Runnable callback) {
        callbacks.post(callback);
    }
}
