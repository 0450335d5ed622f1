/*
 * Routes one object through many callback interfaces. Each interface method casts the stored
 * target to the type it needs and forwards the call, and where one interface serves several uses,
 * the integer kind picks the branch. The caller must pair kind and target to match, because a
 * mismatched pair fails with ClassCastException at the cast. Branches cover Firebase task
 * continuations and deferred handlers, Flutter message handlers, camera stream and shutdown
 * futures, window insets tracking, and transactional SQLite work on an event store. Both fields
 * are final and set once in a constructor.
 */
package app.support;

import android.content.ClipData;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.cybelor.live.bridge.SystemCallStateHostApi;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import capture.StreamHost;

import jobs.Job;

import viewcompat.WindowInsetsHolder;
import viewcompat.WindowInsetsImpl;

import async.CallbackFutures;

import camerax.ImageQueue;
import camerax.RotationMonitor;
import camerax.SnapshotReceiver;
import camerax.StateSnapshot;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.firebase.auth.GenerateInterfaces;
import io.flutter.plugins.firebase.auth.MultiFactoResolverHostApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import pipeline.ImageAvailableListener;
import pipeline.ImageSource;
import pipeline.StreamUpdater;

import org.json.JSONException;

import app.camera.DataHolder;

/**
 * Single callback object whose behaviour is selected by {@code kind}.
 */
public final class DispatchingCallback implements CallbackToFutureAdapter.Resolver, OnSuccessListener, encoding.TimedEventListener,
        BasicMessageChannel.MessageHandler, Deferred.DeferredHandler, Continuation, SuccessContinuation, futures.ResultFunction,
        transform.AsyncFunction, SnapshotReceiver, listeners.ListenerEvent, ImageAvailableListener, viewcompat.InsetsListener,
        runtime.CriticalSection {
	
	/**
	 * Chooses the branch in methods that switch on it; methods without a switch ignore it. Values
	 * with their own cases are 0 and 17 in attachCompleter, 3 in deliverEvent, 5 and 27 in
	 * onMessage, 6 in handle, 8 to 10 in then(Task), and 18 to 20 in execute; every other value
	 * takes that method's default branch.
	 */
	public final int kind;
	/**
	 * Receives a cast to whatever type the invoked method expects, so its runtime type must fit
	 * the kind the callback was built with.
	 */
	public final Object target;

    /**
     * General constructor; a kind with no case in the invoked method's switch runs that method's
     * default branch.
     */
    public DispatchingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind to 17, the stream-update branch of attachCompleter; the host argument is not
     * stored.
     */
    public DispatchingCallback(StreamHost host, StreamUpdater target) {
        this.kind = 17;
        this.target = target;
    }

    /** Hands content committed by the IME to the edit text as received content. */
    public boolean onCommitContent(inputcontent.InputContent content, int flags, Bundle opts) {
        AppCompatEditText editText = (AppCompatEditText) this.target;
        int sdk = Build.VERSION.SDK_INT;
        // On API 25 or later, when flag bit 1 is set, permission is requested first; a failure is
        // logged and the content rejected with false before anything is delivered.
        if (sdk >= 25 && (flags & 1) != 0) {
            try {
                ((input.InputContentImpl) content.impl).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) ((input.InputContentImpl) content.impl).unwrap();
            // The caller's bundle is copied rather than changed, so adding the content info key
            // never alters a Bundle the caller still holds.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        input.InputContentImpl impl = (input.InputContentImpl) content.impl;
        // Builds a one-item clip from the content description and URI; the link URI and extras are
        // added to the content info below.
        ClipData data = new ClipData(impl.getDescription(), new ClipData.Item(impl.getContentUri()));
        viewcompat.ContentInfoBuilder builder;
        // API 31 and above use the platform builder, older versions fill the legacy builder's
        // fields directly; both get source 2.
        if (sdk >= 31) {
            builder = new viewcompat.PlatformContentInfoBuilder(data, 2);
        } else {
            viewcompat.LegacyContentInfoBuilder legacyBuilder = new viewcompat.LegacyContentInfoBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = data;
            legacyBuilder.source = 2;
        }
        builder.setLinkUri(impl.getLinkUri());
        builder.setExtras(opts);
        // True only when performReceiveContent returns null; any returned content makes the result
        // false.
        return viewcompat.ViewContent.performReceiveContent(editText, builder.build()) == null;
    }

    @Override // transform.AsyncFunction
    public final concurrent.ListenableFuture apply(Object obj) {
        // The target function's result must already be a ListenableFuture, or this cast throws.
        return (concurrent.ListenableFuture) ((functions.DispatchingFunction) this.target).invoke(obj);
    }

    @Override // futures.ResultFunction
    public final Object applyToVoid(Object obj) {
        // Void has no instances, so any non-null result from the callback throws
        // ClassCastException here.
        return (Void) ((callbacks.VoidCallback) this.target).invoke(obj);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) throws InterruptedException, ExecutionException, JSONException {
        // Kinds 8, 9 and 10 pick specific continuations; every other kind treats the target as a
        // SuccessContinuation, so a kind meant for another interface lands there and fails its
        // cast.
        switch (this.kind) {
            case 8:
                return SessionReportingCoordinator.b((SessionReportingCoordinator) this.target, task);
            case 9:
                return Utils.a((CountDownLatch) this.target, task);
            case 10:
                return CrashlyticsWorker.d((Runnable) this.target, task);
            default:
                return CrashlyticsWorker.e((SuccessContinuation) this.target, task);
        }
    }

    @Override // com.google.android.gms.tasks.SuccessContinuation
    public final Task then(Object container) {
        // No kind check: the target must always be a fetch response, which is paired with the
        // incoming container.
        return ConfigFetchHandler.b((ConfigFetchHandler.FetchResponse) this.target, (ConfigContainer) container);
    }

    @Override // camerax.SnapshotReceiver
    public final void assign(StateSnapshot snapshot) {
        ((capture.SnapshotHolder) this.target).snapshot = snapshot;
    }

    /**
     * Kind 6 hands the provider to the native component proxy; every other kind takes the remote
     * config path with the target as listener.
     */
    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public final void handle(Provider provider) {
        switch (this.kind) {
            case 6:
                CrashlyticsNativeComponentDeferredProxy.b((CrashlyticsNativeComponentDeferredProxy) this.target, provider);
                return;
            default:
                RemoteConfigDeferredProxy.a((CrashlyticsRemoteConfigListener) this.target, provider);
                return;
        }
    }

    @Override // listeners.ListenerEvent
    public final void accept(runtime.PlaybackListener listener) {
        // Target must hold the PlaybackParameters that each passed listener is told about.
        listener.onPlaybackParametersChanged((runtime.PlaybackParameters) this.target);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object result) {
        ((tasks.SuccessHandler) this.target).invoke(result);
    }

    @Override // encoding.TimedEventListener
    public final void deliverEvent(long time, media.MediaEvent event) {
        // Kind 3 dispatches a start event and every other kind an end event, both with the same
        // time to the receiver of the same target.
        switch (this.kind) {
            case 3:
                dispatch.EventDispatcher.dispatchStart(time, event, ((delivery.EventTarget) this.target).receiver);
                return;
            default:
                dispatch.EventDispatcher.dispatchEnd(time, event, ((delivery.EventTarget) this.target).receiver);
                return;
        }
    }

    @Override // androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // The returned string only labels the future for debugging; the completer is completed
        // later by the registered callbacks.
        switch (this.kind) {
            case 0:
                ((Job) this.target).invokeOnCompletion(new functions.DispatchingFunction(completer, 18));
                // Kind 0 bridges a job: its completion handler gets a function wrapping this
                // completer.
                return "Job.asListenableFuture";
            case 17:
                StreamUpdater updater = (StreamUpdater) this.target;
                // Stores the completer's hash code under the stream-update key in the session
                // tags; the same hash appears in the returned label.
                updater.sessionBuilder.tagBundle.tags.put("androidx.camera.video.VideoCapture.streamUpdate", completer.hashCode());
                // One flag object goes to both the update callback and the cancellation listener,
                // so they share one state.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                capture.StreamUpdateCallback updateCallback = new capture.StreamUpdateCallback(atomicBoolean, completer, updater);
                completer.addCancellationListener(new androidx.fragment.app.d_2(atomicBoolean, updater, updateCallback, 12), core.DirectExecutors.get());
                // The callback is added to the session builder after the cancellation listener is
                // registered.
                updater.sessionBuilder.addCallback(updateCallback);
                return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate", Integer.valueOf(completer.hashCode()));
            default:
                // Every other kind shuts CameraX down: stop the coordinator, quiet the rotation
                // monitor if it exists, release all cameras, and complete the completer once
                // deinit finishes.
                final camerax.CameraRuntime cameraRuntime = (camerax.CameraRuntime) this.target;
                cameraRuntime.coordinator.shutdown();
                // Checking isInitialized first keeps getValue from creating a monitor only to shut
                // it down.
                if (cameraRuntime.rotationMonitor.isInitialized()) {
                    RotationMonitor monitor = (RotationMonitor) cameraRuntime.rotationMonitor.getValue();
                    synchronized (monitor.lock) {
                        monitor.listener.disable();
                        monitor.observers.clear();
                        monitor.lastRotation = -1;
                    }
                }
                pipeline.CameraRepository repository = cameraRuntime.cameraRepository;
                concurrent.ListenableFuture future;
                // Under the repository lock a pending deinit future is reused. With no cameras, a
                // missing future becomes an already-completed one that is not stored; otherwise a
                // new future is created and stored, so repeated shutdowns share it.
                synchronized (repository.lock) {
                    boolean isEmpty = repository.cameras.isEmpty();
                    future = repository.deinitFuture;
                    if (isEmpty) {
                        if (future == null) {
                            future = futures.ImmediateFutures.COMPLETED;
                        }
                    } else {
                        if (future == null) {
                            future = CallbackFutures.create(new resolvers.DispatchingResolver(repository, 5));
                            repository.deinitFuture = future;
                        }
                        // Cameras enter the releasing set before any release starts; each release
                        // completion runs a callback holding the repository and that camera, on a
                        // direct executor, and the live map is cleared afterwards.
                        repository.releasingCameras.addAll(repository.cameras.values());
                        for (pipeline.ReleasableCamera camera : (Collection<pipeline.ReleasableCamera>) repository.cameras.values()) {
                            camera.release().addListener(new runnables.DispatchingRunnable(12, repository, camera), core.DirectExecutors.get());
                        }
                        repository.cameras.clear();
                    }
                }
                // When deinit completes, a callback with the runtime and the completer runs on the
                // runtime's executor.
                future.addListener(new androidx.lifecycle.b_2(28, cameraRuntime, completer), cameraRuntime.executor);
                return "CameraX shutdownInternal";
        }
    }

    @Override // pipeline.ImageAvailableListener
    public final void onImageAvailable(ImageSource source) {
        ImageQueue queue = (ImageQueue) this.target;
        // The pending count rises under the queue lock, but delivery happens after the lock is
        // released, so deliver never runs while this method holds it.
        synchronized (queue.lock) {
            queue.pendingCount++;
        }
        queue.deliver(source);
    }

    @Override // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // Kind 5 routes to SystemCallStateHostApi, 27 to GenerateInterfaces and every other kind
        // to MultiFactoResolverHostApi, each receiving target, message and reply.
        switch (this.kind) {
            case 5:
                SystemCallStateHostApi.Companion.getSystemCallStatus((SystemCallStateHostApi) this.target, message, reply);
                return;
            case 27:
                GenerateInterfaces.Companion.a((GenerateInterfaces) this.target, message, reply);
                return;
            default:
                MultiFactoResolverHostApi.Companion.b((MultiFactoResolverHostApi) this.target, message, reply);
                return;
        }
    }

    @Override // viewcompat.InsetsListener
    public final WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder windowInsets) {
        insets.InsetsTracker tracker = (insets.InsetsTracker) this.target;
        ArrayList observers = tracker.listeners;
        WindowInsetsImpl impl = windowInsets.impl;
        // Each side takes the larger of the values for masks 519 and 64, once for the visible
        // insets and once for the insets ignoring visibility.
        graphics.Insets visible = graphics.Insets.max(impl.getInsets(519), impl.getInsets(64));
        graphics.Insets ignoringVisibility = graphics.Insets.max(impl.getInsetsIgnoringVisibility(519), impl.getInsetsIgnoringVisibility(64));
        // Observers are notified only when either combined value differs from what the tracker
        // last stored.
        if (!visible.equals(tracker.insets) || !ignoringVisibility.equals(tracker.insetsIgnoringVisibility)) {
            tracker.insets = visible;
            tracker.insetsIgnoringVisibility = ignoringVisibility;
            // Walking from last to first lets an observer remove itself inside onInsetsChanged
            // without another observer being skipped.
            for (int index = observers.size() - 1; index >= 0; index--) {
                insets.InsetsObserver observer = (insets.InsetsObserver) observers.get(index);
                observer.insets = visible;
                observer.insetsIgnoringVisibility = ignoringVisibility;
                observer.onInsetsChanged();
            }
        }
        return windowInsets;
    }

    @Override // runtime.CriticalSection
    public final Object execute() {
        // Every branch does its database work inside one transaction; if a step throws before
        // setTransactionSuccessful, endTransaction in finally rolls it all back.
        switch (this.kind) {
            // Kind 18 clears every dropped-event row and stamps the last metrics upload time from
            // the store clock, so both changes commit together or neither does.
            case 18: {
                persistence.EventStore store = (persistence.EventStore) ((scheduling.UploadScheduler) this.target).store;
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()).execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
            // Kind 19 reads every dropped-event row through the mapper, which is given the store,
            // a fresh map and a holder whose list starts empty, and returns the resulting client
            // metrics.
            case 19: {
                persistence.EventStore store = (persistence.EventStore) this.target;
                DataHolder dataHolder = new DataHolder(1, false);
                dataHolder.first = null;
                dataHolder.second = new ArrayList();
                dataHolder.third = null;
                dataHolder.fourth = "";
                HashMap hashMap = new HashMap();
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                metrics.ClientMetrics clientMetrics;
                try {
                    clientMetrics = (metrics.ClientMetrics) persistence.EventStore.tryWithCursor(
                            database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]),
                            new com.google.firebase.crashlytics.internal.concurrency.a_2(store, hashMap, dataHolder, 8));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return clientMetrics;
            }
            // Kind 20 removes old events. With clock 10000 and eventCleanUpAge 3000 the cutoff is
            // 7000: rows below 7000 are counted per transport, recorded as dropped with
            // MESSAGE_TOO_OLD, then deleted, and the delete count is returned.
            case 20: {
                persistence.EventStore store = (persistence.EventStore) this.target;
                long cutoff = store.clock.getTime() - store.config.eventCleanUpAge;
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                int deleted;
                try {
                    String[] args = {String.valueOf(cutoff)};
                    Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args);
                    try {
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            store.recordLogEventDropped(count, metrics.DropReason.MESSAGE_TOO_OLD, transportName);
                        }
                    } finally {
                        // The cursor is closed before the delete runs, and the count and the
                        // delete use the same cutoff inside one transaction.
                        cursor.close();
                    }
                    deleted = database.delete("events", "timestamp_ms < ?", args);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return deleted;
            }
            // Every other kind lists each distinct transport context that still has events, then,
            // once the transaction has ended, asks the uploader to upload each with 1 and false.
            default: {
                DataHolder dataHolder = (DataHolder) this.target;
                SQLiteDatabase database = ((persistence.EventStore) dataHolder.second).getDatabase();
                database.beginTransaction();
                List list;
                try {
                    list = (List) persistence.EventStore.tryWithCursor(
                            database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]),
                            new capture.IndexedMapper(29));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                for (transport.TransportContext context : (List<transport.TransportContext>) list) {
                    ((upload.Uploader) dataHolder.third).upload(context, 1, false);
                }
                return null;
            }
        }
    }
}
