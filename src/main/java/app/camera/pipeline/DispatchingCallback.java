/*
 * Implements many unrelated single-method callback interfaces in one class. target holds the
 * object each callback acts on, and kind picks the branch wherever a method has several. Every
 * branch casts target to the type it needs, so each construction must pair a kind with a target of
 * the matching type, or the call fails with ClassCastException. The branches cover storing future
 * completers, acquiring images, writing sample preambles, routing task results, caption
 * extraction, building track lists, converting time to samples, creating database helpers,
 * completing screen flash, and player listener events.
 */
package app.camera.pipeline;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.google.android.gms.tasks.OnSuccessListener;

import app.support.CameraPipeImageReader;
import app.tasks2.CaptureError;
import app.tasks2.ProcessingRequest;
import app.tasks2.TaskDispatcher;

import audio.MathUtil;
import audio.StreamInfo;

import capture.CaptureException;
import capture.ImageFrame;
import capture.ScreenFlashListener;

import captions.CaptionUtil;

import collect.ArrayFrozenList;
import collect.FrozenList;
import collect.FrozenListBuilder;

import common.LogChecker;

import database.FrameworkOpenHelper;
import database.HelperFactory;

import diagnostics.DebugLog;

import executors.CameraExecutors;

import extractor.SampleCallback;

import flash.ScreenFlashWrapper;

import functional.Mapper;

import handlers.ResultHandler;
import handlers.RetrievalHandler;
import handlers.SuccessHandler;

import hardware.CameraRepository;
import hardware.ImageAvailableListener;
import hardware.ImageSource;
import hardware.LiveSource;

import io.flutter.plugins.firebase.crashlytics.ElfBuildIdReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import playback.MetadataHolder;

import player.AudioAttributes;
import player.MediaMetadata;
import player.Metadata;
import player.PlayerListener;
import player.TrackGroup;
import player.TrackSelectionParameters;

import processing.CaptureNode;

import readers.SeiReader;

import samples.PreambleBuilder;
import samples.PreambleEntry;
import samples.Sample;
import samples.SampleWriter;

import seeking.TimeConverter;

import selection.TrackInfo;
import selection.TrackInfoFactory;
import selection.TrackSelector;

import shared.ByteArrayReader;
import shared.DatabaseConfiguration;
import shared.ListenerEvent;
import shared.ValueConsumer;

import sqlite.OpenHelper;
import sqlite.OpenHelperFactory;

import storage.OpenCallback;

import text.CueGroup;

public final class DispatchingCallback implements Mapper,
        androidx.concurrent.futures.l_2,
        ImageAvailableListener,
        OnSuccessListener,
        SampleCallback,
        TrackInfoFactory,
        OpenHelperFactory,
        ValueConsumer,
        TimeConverter,
        ScreenFlashListener,
        ElfBuildIdReader.StreamSource,
        ListenerEvent {

    // Selects which of the callbacks this instance carries out.
    public final int kind;

    /**
     * Object the selected callback works on. Its runtime type must match the cast in the branch
     * that kind selects.
     */
    public final Object target;

    public DispatchingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Receives a completer while a future is being built and returns a label for that future. Kind
     * 1 publishes the completer through an AtomicReference, and kind 5 stores it as the
     * repository's deinit completer while holding the repository lock. Any other kind posts a
     * TaskDispatcher to the main executor and labels the future with the source and the current
     * uptime.
     */
    @Override
    public final Object r(androidx.concurrent.futures.k_2 completer) {
        switch (this.kind) {
            case 1:
                ((AtomicReference) this.target).set(completer);
                return "mReleasedFuture";
            case 5:
                CameraRepository repository = (CameraRepository) this.target;
                synchronized (repository.lock) {
                    try {
                        repository.deinitCompleter = completer;
                        return "CameraRepository-deinit";
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            default:
                LiveSource source = (LiveSource) this.target;
                CameraExecutors.mainExecutor().execute(new TaskDispatcher(16, source, completer));
                // For example, a source that prints as S at uptime 1200 gives the label "S
                // [fetch@1200]".
                return source + " [fetch@" + SystemClock.uptimeMillis() + "]";
        }
    }

    @Override
    public final Object apply(Object t) {
        // The Long argument is unboxed for the encoder's timestamp adjustment, and the long result
        // is boxed again.
        return ((CodecEncoder) this.target).adjustTimestamp((Long) t);
    }

    @Override
    public final void onImageAvailable(ImageSource reader) {
        // Kind 3 hands the latest image to a capture node. Every other kind forwards a non-null
        // image to the image reader's listener.
        switch (this.kind) {
            case 3:
                CaptureNode node = (CaptureNode) this.target;
                try {
                    ImageFrame image = reader.acquireLatestImage();
                    ProcessingRequest current = (ProcessingRequest) node.currentRequest;
                    LogChecker.debug("CaptureNode", "OnImageAvailableListener: mCurrentRequest ID = " + (current == null ? null : Integer.valueOf(current.requestId)) + ", image.isNull = " + (image == null));
                    if (image != null) {
                        node.onImageReady(image);
                    } else {
                        ProcessingRequest pending = (ProcessingRequest) node.currentRequest;
                        if (pending != null) {
                            int requestId = pending.requestId;
                            CaptureException cause = new CaptureException(2, "Failed to acquire latest image", null);
                            node.onCaptureError(new CaptureError(requestId, cause));
                        }
                    }
                    return;
                } catch (IllegalStateException exc) {
                    // The thrown exception becomes the cause of the same kind of capture error, so
                    // the node sees both failure paths the same way.
                    ProcessingRequest pending = (ProcessingRequest) node.currentRequest;
                    if (pending != null) {
                        int requestId = pending.requestId;
                        CaptureException cause = new CaptureException(2, "Failed to acquire latest image", exc);
                        node.onCaptureError(new CaptureError(requestId, cause));
                    }
                    return;
                }
            default:
                CameraPipeImageReader imageReader = (CameraPipeImageReader) this.target;
                reader.getClass();
                try {
                    ImageFrame frame = reader.acquireLatestImage();
                    // A null frame means there is nothing to deliver, so the listener is not
                    // called.
                    if (frame != null) {
                        imageReader.listener.onImage(frame);
                    }
                    return;
                } catch (IllegalStateException e) {
                    // The failure is logged only when logging is enabled. Either way it is not
                    // rethrown.
                    if (LogChecker.isLoggingEnabled()) {
                        Log.e("CXCP", "Failed to acquire latest image");
                        return;
                    }
                    return;
                }
        }
    }

    @Override
    public final void accept(Object t) {
        // Kind 17 turns each sample into a preamble entry and may write it. Every other kind only
        // appends the sample to a list builder.
        switch (this.kind) {
            case 17:
                SampleWriter writer = (SampleWriter) this.target;
                Sample sample = (Sample) t;
                long hostTimeNs = sample.hostTimeNs;
                PreambleBuilder builder = writer.preambleBuilder;
                FrozenList metadata = sample.metadata;
                long formatUniqueId = sample.formatUniqueId;
                builder.getClass();
                byte[] preambleData = PreambleBuilder.build(formatUniqueId, metadata);
                PreambleEntry entry = new PreambleEntry(hostTimeNs, preambleData);
                // Every entry is kept in entries, whether or not it is written now.
                writer.entries.add(entry);
                long cutoffNs = writer.cutoffNs;
                // When cutoffNs holds Long.MIN_VALUE + 1, every sample is written. Otherwise only
                // samples at or after the cutoff are written, so with a cutoff of 1000, timeNs
                // 1000 is written and timeNs 999 is not.
                if (cutoffNs == -9223372036854775807L || sample.timeNs >= cutoffNs) {
                    writer.write(entry);
                    return;
                }
                return;
            default:
                ((FrozenListBuilder) this.target).add((Sample) t);
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 7 and 8 pass the result to credential-provider lambdas along with their typed
        // handlers. Every other kind, including 9 through 11, passes the result to the target's
        // ResultHandler.
        switch (kind) {
            case 9: {
                ((ResultHandler) target).invoke(result);
                return;
            }
            case 7:
                CredentialProviderPlayServicesImpl.$r8$lambda$KkkjfkO_ppPgKkxx_IfBnKmqAeg((SuccessHandler) target, result);
                return;
            case 8:
                CredentialProviderPlayServicesImpl.$r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8((RetrievalHandler) target, result);
                return;
            case 10: {
                ((ResultHandler) target).invoke(result);
                return;
            }
            case 11: {
                ((ResultHandler) target).invoke(result);
                return;
            }
            default: {
                ((ResultHandler) target).invoke(result);
                return;
            }
        }
    }

    @Override
    public final void deliverEvent(long timeUs, ByteArrayReader event) {
        // Hands the event and its timestamp to CaptionUtil.consume along with the SEI reader's
        // outputs.
        CaptionUtil.consume(timeUs, event, ((SeiReader) this.target).outputs);
    }

    @Override
    public final ArrayFrozenList createTracks(int rendererIndex, TrackGroup group, int[] supportedTrackFlags) {
        // Builds one TrackInfo per track in the group, pairing track i with
        // supportedTrackFlags[i]. The flags array needs at least group.length entries, and an
        // empty group gives an empty list.
        TrackSelector selector = (TrackSelector) this.target;
        FrozenListBuilder tracks = new FrozenListBuilder();
        for (int i = 0; i < group.length; i++) {
            tracks.add(new TrackInfo(rendererIndex, group, i, selector, supportedTrackFlags[i]));
        }
        return tracks.build();
    }

    @Override
    public final long clampTimestamp(long timestampUs) {
        StreamInfo info = (StreamInfo) this.target;
        // Converts microseconds to a sample index, then bounds it between 0 and totalSamples - 1
        // through MathUtil.constrain. For example, 500000 us at 48000 Hz gives 24000, and a stream
        // of 10000 samples reduces that to 9999.
        return MathUtil.constrain(timestampUs * info.sampleRate / 1000000L, 0L, info.totalSamples - 1L);
    }

    @Override
    public final OpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        Context context = (Context) this.target;
        String name = (String) configuration.name;
        OpenCallback callback = (OpenCallback) configuration.callback;
        // The callback is required to be non-null before the name is checked.
        callback.getClass();
        new HelperFactory();
        // A null or empty name goes to DebugLog.failArgument, and this method returns null instead
        // of a helper.
        if (name == null || name.length() == 0) {
            DebugLog.failArgument("Must set a non-null database name to a configuration that uses the no backup directory.");
            return null;
        }
        return new FrameworkOpenHelper(context, name, callback, true, true);
    }

    @Override
    public final void applyScreenFlash() {
        ScreenFlashWrapper wrapper = (ScreenFlashWrapper) this.target;
        // Completion runs while holding the wrapper lock. A missing pending listener only produces
        // a warning, and completePendingListener still runs.
        synchronized (wrapper.lock) {
            try {
                if (wrapper.pendingListener == null) {
                    LogChecker.warn("ScreenFlashWrapper", "apply: pendingListener is null!");
                }
                wrapper.completePendingListener();
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    @Override
    public final InputStream open() throws FileNotFoundException {
        return ((ElfBuildIdReader.Companion) null).a((File) this.target);
    }

    @Override
    public final void invoke(Object listener) {
        // Passes the stored value to a player listener, with kind choosing the callback. Kind 28
        // reads the player's media metadata when the event is delivered, not when this object was
        // built. Any kind not listed treats target as Metadata.
        switch (this.kind) {
            case 24:
                ((PlayerListener) listener).onMediaMetadataChanged((MediaMetadata) this.target);
                return;
            case 25:
                ((PlayerListener) listener).onAudioAttributesChanged((AudioAttributes) this.target);
                return;
            case 26:
                ((PlayerListener) listener).onTrackSelectionParametersChanged((TrackSelectionParameters) this.target);
                return;
            case 27:
                ((PlayerListener) listener).onCues((CueGroup) this.target);
                return;
            case 28:
                ((PlayerListener) listener).onMediaMetadataChanged(((MetadataHolder) this.target).player.mediaMetadata);
                return;
            default:
                ((PlayerListener) listener).onMetadata((Metadata) this.target);
                return;
        }
    }
}
