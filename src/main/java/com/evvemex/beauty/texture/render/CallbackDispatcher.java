/*
 * Bundles unrelated one-argument callbacks behind one Function1. The constructor stores an opcode,
 * a receiver and a captured object, and invoke casts those two and its argument to whatever the
 * selected branch needs, so a mismatched combination fails with ClassCastException. Branches
 * forward a completion outcome to a waiter, future or result sink, or remove a finished task, job,
 * delayed callback or waiter from its owner. Others open an entry stream, insert a row through a
 * DAO adapter, update a workspec row's state or output, or load every workspec row carrying a tag.
 * Any throwable escaping a branch is rethrown unchanged through sneakyThrow.
 */
package com.evvemex.beauty.texture.render;

import diagnostics.DebugLog;

import android.webkit.JsPromptResult;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import lang.NoWhenBranchMatchedException;
import lang.Unit;

import collections.MapValues;

import coroutines.CancellableJob;
import coroutines.PendingResult;
import coroutines.Waiter;
import coroutines.Cancellable;
import coroutines.SettableDeferred;

import support.DbUtil;
import support.DataCodec;

import mapping.StateMapper;

import channels.ResultEmitter;
import channels.ResultSink;

import camera.CameraInfoEntry;

import io.flutter.plugins.webviewflutter.ResultCompat;
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;

import store.Database;
import store.EntryStream;

import work.BackoffPolicy;
import work.Data;
import work.NetworkType;
import work.WorkRequirements;
import work.WorkState;

import functions.Function1;

import scheduling.Scheduler;
import scheduling.Task;

import workdb.Callback;
import workdb.DependencyDao;
import workdb.DependencyEntry;
import workdb.SpecDao;
import workdb.SpecEntry;
import workdb.SpecPref;
import workdb.SpecPrefDao;
import workdb.TagDao;
import workdb.TagEntry;
import workdb.TagInsertDao;
import workdb.WorkSpecSnapshot;

import controllers.CameraPresenceController;
import controllers.ControllerRegistry;

import network.NetworkRequest;

import results.ResultValue;

import maps.RelationMap;

import sqlite.SupportDb;
import sqlite.Statement;

import handlers.HandlerHolder;

import delays.DelayedTask;

import pairs.ValuePair;

/**
 * Shared one-argument callback; the opcode selects which captured callback body runs.
 */
public final class CallbackDispatcher implements Function1 {

    /**
     * Selects the branch: 0 to 16 have their own cases, and every other value runs the registry
     * cleanup in the default branch.
     */
    public final int opcode;
    public final Object receiver;
    public final Object captured;

    public CallbackDispatcher(int opcode, Object receiver, Object captured) {
        this.opcode = opcode;
        this.receiver = receiver;
        this.captured = captured;
    }

    /**
     * Returns Unit.INSTANCE for side-effect branches; the others return the forwarded result, a
     * stream, an Integer row count or a list of snapshots.
     */
    @Override
    public final Object invoke(Object arg) {
        try {
            switch (this.opcode) {
                case 0:
                    // The argument must be a Long; it is forwarded together with the captured
                    // CameraOesInput.
                    return OffscreenRenderer.forwardTextureFrame((OffscreenRenderer) this.receiver,
                            (CameraOesInput) this.captured, (Long) arg);
                case 1:
                    {
                        HandlerHolder handlerHolder = (HandlerHolder) this.receiver;
                        DelayedTask delayedTask = (DelayedTask) this.captured;
                        Throwable cause = (Throwable) arg;
                        // Cancels the pending DelayedTask on the holder's handler; the throwable
                        // argument, null or not, does not change this.
                        handlerHolder.handler.removeCallbacks(delayedTask);
                        return Unit.INSTANCE;
                    }
                case 2:
                    // Hands the captured prompt result and the ResultCompat argument to
                    // WebChromeClientImpl.j and returns whatever it returns.
                    return WebChromeClientProxyApi.WebChromeClientImpl.j(
                            (WebChromeClientProxyApi.WebChromeClientImpl) this.receiver,
                            (JsPromptResult) this.captured, (ResultCompat) arg);
                case 3:
                    {
                        PendingResult pendingResult = (PendingResult) this.receiver;
                        Waiter waiter = (Waiter) this.captured;
                        Throwable throwable = (Throwable) arg;
                        // A null throwable means success, so the completed value is read and
                        // resumed. A CancellationException cancels the waiter, and any other
                        // throwable resumes it exceptionally.
                        if (throwable != null) {
                            if (throwable instanceof CancellationException) {
                                CancellationException cancellationException = (CancellationException) throwable;
                                ((Cancellable) waiter).cancelWith(cancellationException);
                            } else {
                                ((SettableDeferred) waiter).resumeWithException(throwable);
                            }
                        } else {
                            Object completed = pendingResult.getCompleted();
                            ((SettableDeferred) waiter).resume(completed);
                        }
                        return Unit.INSTANCE;
                    }
                case 4:
                    {
                        CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.receiver;
                        PendingResult pendingResult = (PendingResult) this.captured;
                        Throwable throwable = (Throwable) arg;
                        // Mirrors case 3 for a futures Completer: cancellation maps to
                        // setCancelled, other failures to setException, and success to set with
                        // the completed value.
                        if (throwable != null) {
                            if (throwable instanceof CancellationException) {
                                completer.setCancelled();
                            } else {
                                completer.setException(throwable);
                            }
                        } else {
                            completer.set(pendingResult.getCompleted());
                        }
                        return Unit.INSTANCE;
                    }
                case 5:
                    {
                        // The receiver is used as a Cancellable, and the captured sink must also
                        // be a ResultEmitter.
                        Cancellable job = (CancellableJob) this.receiver;
                        ResultSink resultSink = (ResultSink) this.captured;
                        ResultValue result = (ResultValue) arg;
                        // The job is cancelled with a null cause before the result is delivered,
                        // so both happen on every call whatever the result is.
                        job.cancel(null);
                        ((ResultEmitter) resultSink).deliver(result);
                        return Unit.INSTANCE;
                    }
                case 6:
                    {
                        Scheduler scheduler = (Scheduler) this.receiver;
                        Task task = (Task) this.captured;
                        Throwable cause = (Throwable) arg;
                        // Drops the captured task from the scheduler's queue whatever the
                        // throwable argument is.
                        scheduler.taskQueue.remove(task);
                        return Unit.INSTANCE;
                    }
                case 7:
                    {
                        // The receiver map is keyed by CameraInfoEntry and holds ValuePair values.
                        HashMap pairsByEntry = (HashMap) this.receiver;
                        Database database = (Database) this.captured;
                        CameraInfoEntry cameraInfoEntry = (CameraInfoEntry) arg;
                        EntryStream stream = null;
                        // Looks up the ValuePair mapped to the CameraInfoEntry argument and builds
                        // a stream from the captured database and both halves of the pair.
                        Object value = pairsByEntry.get(cameraInfoEntry);
                        if (value != null) {
                            ValuePair pair = (ValuePair) value;
                            stream = cameraInfoEntry.createStream(database, pair.first, pair.second);
                            Objects.requireNonNull(stream);
                        } else {
                            // With no mapping, DebugLog.fatal runs and, if it returns, the branch
                            // returns null because stream was never assigned.
                            DebugLog.fatal("Required value was null.");
                        }
                        return stream;
                    }
                case 8:
                    {
                        SpecDao specDao = (SpecDao) this.receiver;
                        Callback callback = (Callback) this.captured;
                        SupportDb db = (SupportDb) arg;
                        // Cases 8, 9, 10, 13 and 15 each insert the captured entity through the
                        // receiver DAO's adapter on the database passed as the argument, then
                        // return Unit.
                        specDao.callbackAdapter.insert(db, callback);
                        return Unit.INSTANCE;
                    }
                case 9:
                    {
                        TagDao tagDao = (TagDao) this.receiver;
                        TagEntry tagEntry = (TagEntry) this.captured;
                        SupportDb db = (SupportDb) arg;
                        tagDao.tagEntryAdapter.insert(db, tagEntry);
                        return Unit.INSTANCE;
                    }
                case 10:
                    {
                        TagInsertDao tagInsertDao = (TagInsertDao) this.receiver;
                        SpecEntry specEntry = (SpecEntry) this.captured;
                        SupportDb db = (SupportDb) arg;
                        tagInsertDao.specEntryAdapter.insert(db, specEntry);
                        return Unit.INSTANCE;
                    }
                case 11:
                    {
                        WorkState state = (WorkState) this.receiver;
                        String specId = (String) this.captured;
                        SupportDb db = (SupportDb) arg;
                        // Sets the state column of one workspec row and returns how many rows
                        // changed.
                        Statement statement = db.prepare("UPDATE workspec SET state=? WHERE id=?");
                        int updatedRows;
                        try {
                            // State codes as stored in the workspec table.
                            int stateCode = 5;
                            // Maps the state to its stored code, and CANCELLED keeps the initial
                            // 5. For example, FAILED binds 3 and CANCELLED binds 5.
                            switch (state) {
                                case ENQUEUED:
                                    stateCode = 0;
                                    break;
                                case RUNNING:
                                    stateCode = 1;
                                    break;
                                case SUCCEEDED:
                                    stateCode = 2;
                                    break;
                                case FAILED:
                                    stateCode = 3;
                                    break;
                                case BLOCKED:
                                    stateCode = 4;
                                    break;
                                case CANCELLED:
                                    break;
                                default:
                                    throw new NoWhenBranchMatchedException();
                            }
                            // Parameters are 1-based: index 1 is the state placeholder and index 2
                            // is the id.
                            statement.bindLong(1, stateCode);
                            statement.bindText(2, specId);
                            statement.step();
                            // Read right after step so it reflects this update; an id that matches
                            // no row gives 0.
                            updatedRows = DbUtil.changedRowCount(db);
                        } finally {
                            // The statement is closed even when binding or stepping throws.
                            statement.close();
                        }
                        // The row count is boxed into an Integer because invoke returns Object.
                        return updatedRows;
                    }
                case 12:
                    {
                        Data data = (Data) this.receiver;
                        String specId = (String) this.captured;
                        SupportDb db = (SupportDb) arg;
                        // Replaces the output blob of one workspec row with the encoded Data and
                        // returns Unit, without reporting how many rows matched.
                        Statement statement = db.prepare("UPDATE workspec SET output=? WHERE id=?");
                        try {
                            // Touches Data's static state before encoding.
                            Data unusedDefault = Data.EMPTY;
                            // DataCodec.toBytes produces the blob stored in output; case 14 reads
                            // it back with DataCodec.fromBytes.
                            statement.bindBlob(1, DataCodec.toBytes(data));
                            statement.bindText(2, specId);
                            statement.step();
                        } finally {
                            statement.close();
                        }
                        return Unit.INSTANCE;
                    }
                case 13:
                    {
                        DependencyDao dependencyDao = (DependencyDao) this.receiver;
                        DependencyEntry dependencyEntry = (DependencyEntry) this.captured;
                        SupportDb db = (SupportDb) arg;
                        dependencyDao.dependencyEntryAdapter.insert(db, dependencyEntry);
                        return Unit.INSTANCE;
                    }
                case 14:
                    {
                        String tag = (String) this.receiver;
                        DependencyDao dependencyDao = (DependencyDao) this.captured;
                        SupportDb db = (SupportDb) arg;
                        // Selects 23 columns, indices 0 to 22, for every workspec whose id has a
                        // worktag row equal to the tag bound at index 1.
                        Statement statement = db.prepare("SELECT id, state, output, run_attempt_count, generation, required_network_type, required_network_request, requires_charging, requires_device_idle, requires_battery_not_low, requires_storage_not_low, trigger_content_update_delay, trigger_max_content_delay, content_uri_triggers, initial_delay, interval_duration, flex_duration, backoff_policy, backoff_delay_duration, last_enqueue_time, period_count, next_schedule_time_override, stop_reason FROM workspec WHERE id IN\n            (SELECT work_spec_id FROM worktag WHERE tag=?)");
                        ArrayList snapshots;
                        try {
                            statement.bindText(1, tag);
                            RelationMap tagsById = new RelationMap();
                            RelationMap progressById = new RelationMap();
                            // First pass collects the ids for the related lists.
                            while (statement.step()) {
                                String id = statement.getText(0);
                                // Each id gets an empty list in both maps at most once, so a
                                // repeated id shares one list.
                                if (!tagsById.containsKey(id)) {
                                    tagsById.put(id, new ArrayList<>());
                                }
                                String progressKey = statement.getText(0);
                                if (!progressById.containsKey(progressKey)) {
                                    progressById.put(progressKey, new ArrayList<>());
                                }
                            }
                            // reset rewinds the cursor so the same result set can be stepped a
                            // second time once the related maps are loaded.
                            statement.reset();
                            // Both maps are passed to the DAO before the second pass, which then
                            // reads each row's lists from them.
                            dependencyDao.fetchTagRelations(db, tagsById);
                            dependencyDao.fetchProgressRelations(db, progressById);
                            snapshots = new ArrayList<>();
                            while (statement.step()) {
                                String id = statement.getText(0);
                                // Columns are read by index rather than in select order, and
                                // StateMapper turns the stored integers and blobs back into enums
                                // and objects.
                                WorkState state = StateMapper.intToState((int) statement.getLong(1));
                                byte[] outputBlob = statement.getBlob(2);
                                Data unusedDefault = Data.EMPTY;
                                Data output = DataCodec.fromBytes(outputBlob);
                                // Integer columns come back as long and are narrowed with an int
                                // cast.
                                int runAttemptCount = (int) statement.getLong(3);
                                int generation = (int) statement.getLong(4);
                                long initialDelay = statement.getLong(14);
                                long intervalDuration = statement.getLong(15);
                                long flexDuration = statement.getLong(16);
                                BackoffPolicy backoffPolicy = StateMapper.intToBackoffPolicy((int) statement.getLong(17));
                                long backoffDelayDuration = statement.getLong(18);
                                long lastEnqueueTime = statement.getLong(19);
                                int periodCount = (int) statement.getLong(20);
                                long nextScheduleTimeOverride = statement.getLong(21);
                                int stopReason = (int) statement.getLong(22);
                                NetworkType networkType = StateMapper.intToNetworkType((int) statement.getLong(5));
                                NetworkRequest networkRequest = StateMapper.bytesToNetworkRequest(statement.getBlob(6));
                                // Flag columns are stored as integers: any non-zero value, such as
                                // 1, becomes true, and 0 becomes false.
                                boolean requiresCharging = (int) statement.getLong(7) != 0;
                                boolean requiresDeviceIdle = (int) statement.getLong(8) != 0;
                                boolean requiresBatteryNotLow = (int) statement.getLong(9) != 0;
                                boolean requiresStorageNotLow = (int) statement.getLong(10) != 0;
                                long triggerContentUpdateDelay = statement.getLong(11);
                                long triggerMaxContentDelay = statement.getLong(12);
                                LinkedHashSet contentUriTriggers = StateMapper.bytesToContentUriTriggers(statement.getBlob(13));
                                // Constraint columns 5 to 13 are grouped into a WorkRequirements,
                                // while the timing and retry columns go straight into the
                                // snapshot.
                                WorkRequirements requirements = new WorkRequirements(networkRequest, networkType,
                                        requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow,
                                        triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                                // Both lists are looked up by the row's id. Every id got an entry
                                // in the first pass, and requireNonNull throws
                                // NullPointerException if a lookup still yields null.
                                Object tagsValue = MapValues.lookup(statement.getText(0), tagsById);
                                Objects.requireNonNull(tagsValue);
                                List tags = (List) tagsValue;
                                Object progressValue = MapValues.lookup(statement.getText(0), progressById);
                                Objects.requireNonNull(progressValue);
                                List progress = (List) progressValue;
                                // One snapshot is added per row, so the list is empty when no
                                // workspec carries the tag.
                                snapshots.add(new WorkSpecSnapshot(id, state, output, initialDelay, intervalDuration,
                                        flexDuration, requirements, runAttemptCount, backoffPolicy, backoffDelayDuration,
                                        lastEnqueueTime, periodCount, generation, nextScheduleTimeOverride, stopReason,
                                        tags, progress));
                            }
                        } finally {
                            statement.close();
                        }
                        return snapshots;
                    }
                case 15:
                    {
                        SpecPrefDao specPrefDao = (SpecPrefDao) this.receiver;
                        SpecPref specPref = (SpecPref) this.captured;
                        SupportDb db = (SupportDb) arg;
                        specPrefDao.specPrefAdapter.insert(db, specPref);
                        return Unit.INSTANCE;
                    }
                case 16:
                    {
                        // Resumes every waiter in the receiver list, with the throwable if one is
                        // given and with Unit otherwise, then removes those waiters from the
                        // controller.
                        List completedWaiters = (List) this.receiver;
                        CameraPresenceController controller = (CameraPresenceController) this.captured;
                        Throwable throwable = (Throwable) arg;
                        if (throwable != null) {
                            for (Waiter waiter : (List<Waiter>) completedWaiters) {
                                ((SettableDeferred) waiter).resumeWithException(throwable);
                            }
                        } else {
                            for (Waiter waiter : (List<Waiter>) completedWaiters) {
                                Unit unit = Unit.INSTANCE;
                                ((SettableDeferred) waiter).resume(unit);
                            }
                        }
                        // Removal from controller.waiters is guarded by waitersLock and happens
                        // only after every listed waiter has been resumed.
                        synchronized (controller.waitersLock) {
                            controller.waiters.removeAll(completedWaiters);
                        }
                        return Unit.INSTANCE;
                    }
                default:
                    {
                        // Runs for opcode 17 and every other unmatched value, removing the
                        // captured job from the registry's jobs under jobsLock.
                        ControllerRegistry registry = (ControllerRegistry) this.receiver;
                        Cancellable job = (Cancellable) this.captured;
                        Throwable cause = (Throwable) arg;
                        synchronized (registry.jobsLock) {
                            registry.jobs.remove(job);
                        }
                        return Unit.INSTANCE;
                    }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions from a branch pass through unwrapped, even though invoke declares
            // none.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, so the compiler accepts throwing a
        // checked Throwable here. The cast is erased and never fails.
        throw (T) thrown;
    }
}
