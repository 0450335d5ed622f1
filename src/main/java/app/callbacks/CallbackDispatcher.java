/*
 * Acts as one adapter object for many unrelated callback interfaces, from camera snapshot futures
 * and renderer setup to event-store SQL maintenance, codec ranking, media analytics and
 * Flutter/Firebase bridging. Each instance carries a kind plus two untyped references, first and
 * second, which every callback method casts to the types it expects. Methods with several variants
 * switch on kind, while single-purpose methods ignore it. The creator must pair the payloads with
 * the interface the object is handed to, because a mismatch shows up only as a ClassCastException
 * when the callback fires.
 */
package app.callbacks;

import analytics.AnalyticsRelay;
import analytics.EventStamp;
import analytics.MetricsListener;
import analytics.SessionTracker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.camera.DataHolder;
import app.camera2.DispatchHolder;
import app.camera4.Dispatcher;
import app.support.DispatchingCallback;
import app.support.ResourceUtils;

import audio.AudioInput;

import camerastate.CameraStreamInfo;
import camerastate.ObservedState;
import camerastate.StateObserver;

import codec.CodecInfo;
import codec.CodecRanker;
import codec.CodecUtil;

import com.cybelor.live.MainActivity;
import com.evvemex.beauty.IndexedRunnable;
import com.google.android.gms.internal.firebase_auth_api.ji_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;

import composite.CompositeFrameProcessor;

import droplog.DropReason;

import encoder.AudioSettings;
import encoder.EncoderEventHandler;
import encoder.EncodingSession;

import executors.SerialExecutor;

import futures.FailedFuture;
import futures.FutureTransform;
import futures.FutureUtils;

import guard.GuardedTask;

import handlers.CompleterAction;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.crashlytics.ElfBuildIdReader;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin;
import io.flutter.plugins.videoplayer.VideoPlayer;
import io.flutter.plugins.videoplayer.VideoPlayerPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import listeners.FlagsCallback;
import listeners.ItemConsumer;
import listeners.ListenerCall;

import loading.LoadData;

import media.EventFlags;
import media.MediaTimeline;
import media.PlaybackController;
import media.TrackFormat;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.cs.quote.IOnActionClickedListener;

import processing.FrameRenderer;
import processing.GlFrameProcessor;
import processing.SnapshotRequest;

import renderer.GlStateChecks;
import renderer.SourceFormat;

import scheduling.EventPriority;

import setup.RendererInitTask;

import source.EventRelay;
import source.PeriodId;
import source.SourceEventListener;

import store.DatabaseFunction;
import store.EventStore;
import store.MetadataEntry;
import store.StoreConfig;
import store.StoredEvent;
import store.StoredEventImpl;

import surface.ColorRange;
import surface.InputSurfaceRequest;
import surface.StateRelay;
import surface.TransformInfo;
import surface.TransformInfoImpl;
import surface.TransformInfoListener;

import tasks.ProcessorTask;

import tracking.TrackedState;

import transport.EventBuilder;
import transport.TransportTarget;

import upload.Uploader;

import work.CancelFlagSetter;
import work.GuardedRunner;
import work.InlineExecutor;

/**
 * One implementation behind many callback interfaces; {@code kind} picks the behaviour
 * of the methods that have several variants.
 */
public final class CallbackDispatcher implements FutureTransform, Continuation, androidx.concurrent.futures.l_2, CodecRanker, GuardedTask, DatabaseFunction, StateObserver, OnCompleteListener, VideoPlayer.DisposeHandler, FlagsCallback, IOnActionClickedListener, MethodChannel.MethodCallHandler, ElfBuildIdReader.StreamSource, TransformInfoListener, ListenerCall, ItemConsumer {
    /**
     * Selects the branch in perform, onUpdate, execute, then and r; the same number means
     * different things per method (8 is the retry purge in perform, 10 the state relay in
     * onUpdate), and values without a case fall into that method's default branch.
     */
    public final int kind;
    /**
     * Payloads are untyped, so each callback casts them on every call; nothing here checks their
     * types up front.
     */
    public final Object first;
    public final Object second;

    public CallbackDispatcher(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Fixes kind to 23, which has no case in r, so r takes its default branch and schedules
     * renderer initialization for this processor and color range.
     */
    public CallbackDispatcher(CompositeFrameProcessor processor, ColorRange colorRange) {
        this.kind = 23;
        this.first = processor;
        this.second = colorRange;
    }

    /**
     * Pairs the raw flags with the relay's event times in a Dispatcher so the listener receives
     * both together with the playback controller held in second.
     */
    @Override
    public final void onIterationFinished(Object listener, EventFlags flags) {
        ((MetricsListener) listener).onEvents((PlaybackController) this.second, new Dispatcher(flags, ((AnalyticsRelay) this.first).eventTimes));
    }

    /**
     * Builds a snapshot future for the first requested stream, or an already-failed future when no
     * processor node exists yet; the Void input is ignored.
     */
    @Override
    public final async.ObservableFuture apply(Object obj) {
        DelegatingCameraControl delegatingCameraControl = (DelegatingCameraControl) this.first;
        ArrayList streams = (ArrayList) this.second;
        Void unused = (Void) obj;
        DispatchingCallback dispatchingCallback = (DispatchingCallback) delegatingCameraControl.delegate;
        // Only the first stream's options are read, so streams must be non-empty; a missing JPEG
        // quality defaults to 100 and a missing rotation to 0.
        Integer boxedQuality = (Integer) ((CameraStreamInfo) streams.get(0)).options.retrieve(CameraStreamInfo.JPEG_QUALITY, 100);
        Objects.requireNonNull(boxedQuality);
        int quality = boxedQuality.intValue();
        Integer boxedRotation = (Integer) ((CameraStreamInfo) streams.get(0)).options.retrieve(CameraStreamInfo.ROTATION, 0);
        Objects.requireNonNull(boxedRotation);
        int rotation = boxedRotation.intValue();
        // The processor node comes from the delegate's target; null means the processing pipeline
        // has not been built.
        DataHolder dataHolder = ((InsetRefreshTask) dispatchingCallback.target).processorNode;
        if (dataHolder != null) {
            GlFrameProcessor processor = (GlFrameProcessor) dataHolder.first;
            // The completer and its future are linked before the request is built, because the
            // request carries the completer and callers observe the future.
            androidx.concurrent.futures.k_2 completer = new androidx.concurrent.futures.k_2();
            completer.c = new androidx.concurrent.futures.q_2();
            androidx.concurrent.futures.n_2 future = new androidx.concurrent.futures.n_2(completer);
            completer.b = future;
            completer.a = ResourceUtils.class;
            try {
                SnapshotRequest request = new SnapshotRequest(quality, rotation, completer);
                // If submitting through runSafely throws, the catch below hands the exception to
                // the future, so callers get a failed result instead of an exception from apply.
                processor.runSafely(new ProcessorTask(1, processor, request), new CompleterAction(completer, 22));
                completer.a = "DefaultSurfaceProcessor#snapshot";
            } catch (Exception e) {
                future.a(e);
            }
            // Callers receive the wrapper from FutureUtils.nonCancellationPropagating rather than
            // the snapshot future itself.
            return FutureUtils.nonCancellationPropagating(future);
        }
        Exception exc = new Exception("Failed to take picture: pipeline is not ready.");
        return new FailedFuture(exc, 1);
    }

    /**
     * Forwards a format change using the relay's stored window index and period id, with the load
     * data from second.
     */
    @Override
    public final void accept(Object listener) {
        ((SourceEventListener) listener).onFormatChanged(((EventRelay) this.first).windowIndex, ((EventRelay) this.first).periodId, (LoadData) this.second);
    }

    /**
     * Runs inside the store's database callback; the branch is picked by kind and the database
     * arrives as the argument.
     */
    @Override
    public final Object perform(Object obj) {
        switch (this.kind) {
            case 8:
                EventStore eventStore = (EventStore) this.first;
                String statement = (String) this.second;
                SQLiteDatabase database = (SQLiteDatabase) obj;
                eventStore.getClass();
                // Kind 8 first executes the caller-supplied statement, then purges events that
                // reached the retry limit.
                database.compileStatement(statement).execute();
                // Counting before the delete keeps the drop numbers; grouping by transport gives
                // one recordDropped call per transport, e.g. three capped rows for "a" and one for
                // "b" yield calls with (3, "a") and (1, "b").
                Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null);
                try {
                    while (cursor.moveToNext()) {
                        eventStore.recordDropped(cursor.getInt(0), DropReason.MAX_RETRIES_REACHED, cursor.getString(1));
                    }
                } finally {
                    cursor.close();
                }
                // Uses the same threshold of 16 attempts as the count, so the deleted rows are the
                // ones just recorded as dropped.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            default:
                // Default branch loads up to loadBatchSize events, starting with the target's own
                // priority and topping up from the other priorities in EventPriority order.
                EventStore eventStore2 = (EventStore) this.first;
                TransportTarget target = (TransportTarget) this.second;
                SQLiteDatabase db = (SQLiteDatabase) obj;
                StoreConfig config = eventStore2.config;
                ArrayList events = eventStore2.loadEvents(db, target, config.loadBatchSize);
                for (EventPriority priority : EventPriority.values()) {
                    // The target's own priority is skipped here because its events were loaded
                    // first.
                    if (priority != target.priority()) {
                        // Remaining room in the batch; with a batch size of 100 and 70 events
                        // loaded, the next load asks for at most 30, and a full batch ends the
                        // loop.
                        int size = config.loadBatchSize - events.size();
                        if (size <= 0) {
                            break;
                        }
                        events.addAll(eventStore2.loadEvents(db, target.withPriority(priority), size));
                    }
                }
                HashMap metadataByEventId = new HashMap();
                // Builds a single filter for all loaded events, e.g. ids 4, 7 and 9 give "event_id
                // IN (4,7,9)", so metadata is fetched in one query.
                StringBuilder sb = new StringBuilder("event_id IN (");
                for (int i = 0; i < events.size(); i++) {
                    sb.append(((StoredEvent) events.get(i)).id());
                    if (i < events.size() - 1) {
                        sb.append(',');
                    }
                }
                sb.append(')');
                Cursor query = db.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
                try {
                    while (query.moveToNext()) {
                        long eventId = query.getLong(0);
                        Set metadata = (Set) metadataByEventId.get(Long.valueOf(eventId));
                        // Groups metadata rows by event id, creating the set on the first row seen
                        // for each id.
                        if (metadata == null) {
                            metadata = new HashSet();
                            metadataByEventId.put(Long.valueOf(eventId), metadata);
                        }
                        metadata.add(new MetadataEntry(query.getString(1), query.getString(2)));
                    }
                } finally {
                    query.close();
                }
                // Events that have metadata are rebuilt with it and replaced in place through the
                // iterator, so the batch keeps its order; events without metadata stay as loaded.
                ListIterator listIterator = events.listIterator();
                while (listIterator.hasNext()) {
                    StoredEvent storedEvent = (StoredEvent) listIterator.next();
                    if (metadataByEventId.containsKey(Long.valueOf(storedEvent.id()))) {
                        EventBuilder builder = storedEvent.event().toBuilder();
                        for (MetadataEntry entry : (Set<MetadataEntry>) metadataByEventId.get(Long.valueOf(storedEvent.id()))) {
                            builder.addMetadata(entry.name, entry.value);
                        }
                        listIterator.set(new StoredEventImpl(storedEvent.id(), storedEvent.target(), builder.build()));
                    }
                }
                return events;
        }
    }

    /**
     * Returns a binary score: 1 only when the codec's MIME type matches the format's sample type
     * or its alternative, the codec supports the format and is compatible with it; otherwise 0.
     */
    @Override
    public final int score(Object obj) {
        Context context = (Context) this.first;
        TrackFormat format = (TrackFormat) this.second;
        CodecInfo codecInfo = (CodecInfo) obj;
        String mimeType = codecInfo.mimeType;
        return ((mimeType.equals(format.sampleMimeType) || mimeType.equals(CodecUtil.alternativeMimeType(format))) && codecInfo.isFormatSupported(context, format, false) && codecInfo.isCompatible(format)) ? 1 : 0;
    }

    /**
     * The incoming state is ignored; the object stored in first is what gets forwarded to the
     * observer held in second.
     */
    @Override
    public final void onUpdate(ObservedState state) {
        switch (this.kind) {
            case 10:
                StateRelay stateRelay = (StateRelay) this.first;
                ((StateObserver) this.second).onUpdate(stateRelay);
                return;
            default:
                TrackedState trackedState = (TrackedState) this.first;
                ((StateObserver) this.second).onUpdate(trackedState);
                return;
        }
    }

    @Override
    public final void onTransformInfoUpdate(TransformInfo transformInfo) {
        GlFrameProcessor processor = (GlFrameProcessor) this.first;
        InputSurfaceRequest request = (InputSurfaceRequest) this.second;
        // YUV is chosen only for a 10-bit HDR request whose transform info reports a camera
        // transform; every other combination uses DEFAULT.
        SourceFormat sourceFormat = SourceFormat.DEFAULT;
        if (request.dynamicRange.isTenBitHdr() && ((TransformInfoImpl) transformInfo).hasCameraTransform) {
            sourceFormat = SourceFormat.YUV;
        }
        FrameRenderer renderer = processor.renderer;
        // The renderer must be initialized and called on its GL thread before its source format
        // may be changed.
        GlStateChecks.checkInitialized(renderer.initialized, true);
        GlStateChecks.checkGlThread(renderer.glThread);
        // The shader is re-activated only when the format actually changes, so repeated identical
        // updates do no GL work.
        if (renderer.sourceFormat != sourceFormat) {
            renderer.sourceFormat = sourceFormat;
            renderer.activateExternalShader(renderer.externalTextureId);
        }
    }

    @Override
    public final Object execute() {
        // Runs as a guarded store task, picking the branch by kind.
        switch (this.kind) {
            case 6:
                Uploader uploader = (Uploader) this.first;
                Iterable eventIds = (Iterable) this.second;
                EventStore eventStore = (EventStore) uploader.eventStore;
                eventStore.getClass();
                // Kind 6 deletes the given event ids, and skips the statement entirely when the
                // iterable is empty.
                if (eventIds.iterator().hasNext()) {
                    eventStore.getDb().compileStatement("DELETE FROM events WHERE _id in ".concat(EventStore.toIdList(eventIds))).execute();
                }
                return null;
            default:
                Uploader uploader2 = (Uploader) this.first;
                // Default branch records one drop per transport name, using the count mapped to
                // that name as the number dropped.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                    ((EventStore) uploader2.dropRecorder).recordDropped(((Integer) entry.getValue()).intValue(), DropReason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }

    /**
     * Records the newly selected format as the listener's pending format for its track type;
     * nothing happens when the stamp has no period id.
     */
    @Override
    public final void invoke(Object obj) {
        EventStamp eventStamp = (EventStamp) this.first;
        LoadData loadData = (LoadData) this.second;
        MetricsListener listener = (MetricsListener) obj;
        listener.getClass();
        PeriodId periodId = eventStamp.periodId;
        if (periodId != null) {
            TrackFormat format = (TrackFormat) loadData.format;
            format.getClass();
            int selectionReason = loadData.selectionReason;
            SessionTracker sessionTracker = listener.sessionTracker;
            MediaTimeline timeline = eventStamp.timeline;
            periodId.getClass();
            // The holder bundles the format, the selection reason and the session id that the
            // tracker assigns for this timeline and period.
            DispatchHolder dispatchHolder = new DispatchHolder(format, selectionReason, sessionTracker.sessionIdFor(timeline, periodId));
            int trackType = loadData.trackType;
            // Track types route as follows: 1 goes to audio and 3 to text, while 0 and 2 both fall
            // through to the video slot; any other type is ignored.
            if (trackType != 0) {
                if (trackType == 1) {
                    listener.pendingAudioFormat = dispatchHolder;
                    return;
                } else if (trackType != 2) {
                    if (trackType != 3) {
                        return;
                    }
                    listener.pendingTextFormat = dispatchHolder;
                    return;
                }
            }
            listener.pendingVideoFormat = dispatchHolder;
        }
    }

    @Override
    public final void onActionClicked(int action) {
        // Delegates the click to the adapter together with the message it belongs to.
        BaseMsgAdapter.a((BaseMsgAdapter) this.first, (Message) this.second, action);
    }

    @Override
    public final Object then(Task task) {
        // Kind 1 passes a Date and kind 2 a map to the fetch handler, and any other kind hands the
        // stored task to the realtime client, each along with the completed task.
        switch (this.kind) {
            case 1:
                return ConfigFetchHandler.c((ConfigFetchHandler) this.first, (Date) this.second, task);
            case 2:
                return ConfigFetchHandler.d((ConfigFetchHandler) this.first, (HashMap) this.second, task);
            default:
                return ConfigRealtimeHttpClient.a((ConfigRealtimeHttpClient) this.first, (Task) this.second, task);
        }
    }

    @Override
    public final void onComplete(Task task) {
        // Passes the plugin, the pending channel result and the finished task on to the plugin's
        // handler.
        FlutterFirebaseMessagingPlugin.q((FlutterFirebaseMessagingPlugin) this.first, (MethodChannel.Result) this.second, task);
    }

    @Override
    public final void onDispose() {
        // On dispose, forwards the messenger and the string from second to the plugin.
        VideoPlayerPlugin.a((BinaryMessenger) this.first, (String) this.second);
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Routes every call on this channel to the activity's web-view handler along with the
        // engine.
        MainActivity.handleWebViewCall((MainActivity) this.first, (FlutterEngine) this.second, methodCall, result);
    }

    @Override
    public final InputStream open() throws IOException {
        // Opens the given zip entry as a stream through the reader's companion.
        return ElfBuildIdReader.Companion.b((ZipFile) this.first, (ZipEntry) this.second);
    }

    /**
     * Starts the work that will complete the given completer and returns a descriptive label; the
     * branch is picked by kind.
     */
    @Override
    public final Object r(androidx.concurrent.futures.k_2 completer) {
        switch (this.kind) {
            case 4:
                EncodingSession session = (EncodingSession) this.first;
                AudioSettings settings = (AudioSettings) this.second;
                // Kind 4 starts a task on the audio input's own executor, then attaches a listener
                // to the encoder future that runs on the session's serial executor with the
                // session, completer, handler and settings.
                EncoderEventHandler handler = new EncoderEventHandler(0, session, completer);
                AudioInput audioInput = session.audioInput;
                SerialExecutor executor = session.executor;
                ji_2 task = new ji_2(7, session, handler, false);
                audioInput.executor.execute(new androidx.fragment.app.d_2(audioInput, executor, task, 13));
                session.encoderFuture.addListener(new DataHolder(session, completer, handler, settings), executor);
                return "audioEncodingFuture";
            case 11:
                InputSurfaceRequest request = (InputSurfaceRequest) this.first;
                ((AtomicReference) this.second).set(completer);
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")";
            case 17:
                Executor runExecutor = (Executor) this.first;
                ri.a_2 function = (ri.a_2) this.second;
                // Kind 17 gives the same flag to the setter registered on the completer and to the
                // runner, which is how both sides share cancellation state.
                AtomicBoolean cancelFlag = new AtomicBoolean(false);
                completer.a(new CancelFlagSetter(cancelFlag, 1), InlineExecutor.INSTANCE);
                runExecutor.execute(new GuardedRunner(cancelFlag, completer, function, 1));
                return di.f0_2.a;
            default:
                CompositeFrameProcessor processor = (CompositeFrameProcessor) this.first;
                ColorRange colorRange = (ColorRange) this.second;
                // Default branch, which kind 23 reaches, queues renderer initialization for the
                // color range on the processor; the task receives the completer.
                processor.runSafely(new RendererInitTask(processor, colorRange, completer), new IndexedRunnable(8));
                return "Init GlRenderer";
        }
    }
}
