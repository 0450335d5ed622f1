/*
 * Packs many unrelated deferred actions into one Runnable type. The int kind picks the action in
 * run, and target and argument carry the two objects that action needs, cast to the types it
 * expects. Kinds 0 through 11 each have their own branch, and any other kind runs a Runnable and
 * then advances a serial task runner. A kind that does not match the field types fails with
 * ClassCastException only when run executes.
 */
package tasks;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import b9.StartupTrace;

import com.google.android.gms.internal.firebase_auth_api.ji_2;
import com.google.android.gms.tasks.TaskCompletionSource;

import dd.ConnectionTask;
import dd.PatternHolder;

import ej.Update;
import ej.UpdateProcessor;

import fd.Checks;

import ge.FutureUtils;

import h9.DrawListener;

import j6.SerialTaskRunner;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import k9.ImageRequest;

import m.ToStringBuilder;

import m3.TaskStatus;

import o7.WorkLogger;

import o9.DirectExecutors;

import u8.CallbackEntry;
import u8.WorkDatabaseFunction;
import u8.LoadJob;

public final class DispatchRunnable implements Runnable {
    /**
     * Never checked at construction, so any value outside 0 to 11 falls to the default branch of
     * run.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    // Same as the three-argument constructor, but takes argument and target in swapped order.
    public DispatchRunnable(int kind, Object argument, Object target, boolean swapped) {
        // The boolean is never read; it only gives this overload a signature distinct from the
        // three-argument one.
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Takes the request lock first and the job's monitor second, so the membership check, delivery
     * and removal happen as one step with respect to both.
     */
    private final void flushPendingWork() {
        ImageRequest request = (ImageRequest) this.target;
        request.stateVerifier.throwIfRecycled();
        synchronized (request.requestLock) {
            synchronized ((LoadJob) this.argument) {
                WorkDatabaseFunction callbacks = ((LoadJob) this.argument).callbacks;
                ImageRequest current = (ImageRequest) this.target;
                // Only deliver if this request is still registered with the job.
                if (callbacks.entries.contains(new CallbackEntry(current, DirectExecutors.direct))) {
                    ((LoadJob) this.argument).resource.acquire();
                    LoadJob job = (LoadJob) this.argument;
                    ImageRequest callback = (ImageRequest) this.target;
                    try {
                        callback.onResourceReady(job.resource, job.dataSource, job.fromAlternateKey);
                    } catch (Throwable e) {
                        // A failure in the callback is wrapped in CallbackException, and the throw
                        // skips both removeCallback and decrementPending below.
                        throw new u8.CallbackException(e);
                    }
                    ((LoadJob) this.argument).removeCallback((ImageRequest) this.target);
                }
                ((LoadJob) this.argument).decrementPending();
            }
        }
    }

    @Override
    public final void run() {
        // The kind selects which deferred action this runnable performs.
        switch (this.kind) {
            case 0:
                {
                    // Reports a finished future to a ResultCallback. An ExecutionException from
                    // getDone is unwrapped to its cause, and any other throwable is passed as is.
                    // onSuccess runs only when getDone returned, and an exception thrown by
                    // onSuccess itself is not caught here.
                    ResultCallback callback = (ResultCallback) this.argument;
                    Future future = (Future) this.target;
                    if (future instanceof ve.InternalFuture) {
                        throw null;
                    }
                    Object value;
                    try {
                        value = FutureUtils.getDone(future);
                    } catch (ExecutionException e) {
                        callback.onFailure(e.getCause());
                        return;
                    } catch (Throwable e) {
                        callback.onFailure(e);
                        return;
                    }
                    callback.onSuccess(value);
                    return;
                }
            // Passes the argument to the target consumer on whichever thread runs this.
            case 1:
                ((c2.ValueConsumer) this.target).accept(this.argument);
                return;
            case 2:
                {
                    // Completes a service binding while holding the connection's monitor. A null
                    // binder fails the connection. Otherwise the binder is wrapped, state becomes
                    // 2, and a follow-up ConnectionTask is queued on the owner's executor.
                    IBinder binder = (IBinder) this.argument;
                    PatternHolder connection = (PatternHolder) this.target;
                    synchronized (connection) {
                        if (binder == null) {
                            connection.fail("Null service connection");
                        } else {
                            try {
                                connection.service = new ji_2(binder);
                            } catch (RemoteException e) {
                                connection.fail(e.getMessage());
                                // On RemoteException the state stays as it was and no follow-up
                                // task is queued.
                                return;
                            }
                            connection.state = 2;
                            ConnectionTask task = new ConnectionTask(connection, 1);
                            ((ScheduledExecutorService) connection.owner.executor).execute(task);
                        }
                    }
                    return;
                }
            case 3:
                ((UpdateProcessor) this.argument).process((Update) this.target);
                return;
            case 4:
                {
                    // Marks the startup trace's first draw and sets the tracker's finished flag.
                    // It then detaches the target listener from the view and clears the tracker's
                    // callbacks.
                    StartupTrace trace = StartupTrace.getInstance();
                    o9.ThreadChecks.checkMainThread();
                    trace.firstDrawDone.set(true);
                    ((DrawListener) this.argument).tracker.finished = true;
                    View view = ((DrawListener) this.argument).view;
                    DrawListener listener = (DrawListener) this.target;
                    // The listener removed is the target, while the view and tracker come from the
                    // argument; the two may be different objects.
                    view.getViewTreeObserver().removeOnDrawListener(listener);
                    ((DrawListener) this.argument).tracker.callbacks.clear();
                    return;
                }
            case 5:
                {
                    // Delivers a background load result to its loader. A cancelled task, a task
                    // replaced by a newer one, or an abandoned loader all route the result to
                    // onCanceled. Only the current task of a live loader reaches deliverResult,
                    // and every path ends with the task marked FINISHED.
                    m3.LoaderTask task = (m3.LoaderTask) this.argument;
                    Object result = this.target;
                    boolean cancelled = task.cancelled.get();
                    m3.BackgroundLoader loader = task.loader;
                    if (cancelled) {
                        loader.onCanceled(result);
                        // If this task was the one being cancelled, cancellingTask is cleared and
                        // the pending task executed. A change seen meanwhile restarts the load
                        // with a fresh LoaderTask when the loader is started, and otherwise is
                        // recorded in contentChanged.
                        if (loader.cancellingTask == task) {
                            if (loader.processingChange) {
                                if (loader.started) {
                                    loader.cancelLoad();
                                    loader.task = new m3.LoaderTask(loader);
                                    loader.executePendingTask();
                                } else {
                                    loader.contentChanged = true;
                                }
                            }
                            SystemClock.uptimeMillis();
                            loader.cancellingTask = null;
                            loader.executePendingTask();
                        }
                    } else if (loader.task != task) {
                        // A newer task replaced this one, so its result is treated as cancelled.
                        loader.onCanceled(result);
                        if (loader.cancellingTask == task) {
                            if (loader.processingChange) {
                                if (loader.started) {
                                    loader.cancelLoad();
                                    loader.task = new m3.LoaderTask(loader);
                                    loader.executePendingTask();
                                } else {
                                    loader.contentChanged = true;
                                }
                            }
                            SystemClock.uptimeMillis();
                            loader.cancellingTask = null;
                            loader.executePendingTask();
                        }
                    } else if (loader.abandoned) {
                        loader.onCanceled(result);
                    } else {
                        // task is cleared before deliverResult, so during delivery the loader no
                        // longer holds this task as current.
                        loader.processingChange = false;
                        SystemClock.uptimeMillis();
                        loader.task = null;
                        loader.deliverResult(result);
                    }
                    task.status = TaskStatus.FINISHED;
                    return;
                }
            case 6:
                {
                    // Runs the callable on the calling thread and completes the source. A
                    // TaskException passes through unchanged, and any other Exception is wrapped
                    // in a new TaskException with it as the cause. An Error is not caught, so it
                    // propagates without setting a result or exception.
                    Callable callable = (Callable) this.target;
                    TaskCompletionSource completion = (TaskCompletionSource) this.argument;
                    Object value;
                    try {
                        value = callable.call();
                    } catch (jf.TaskException e) {
                        completion.setException(e);
                        return;
                    } catch (Exception e) {
                        completion.setException(new jf.TaskException("Internal error has occurred when executing ML Kit tasks", e));
                        return;
                    }
                    completion.setResult(value);
                    return;
                }
            case 7:
                {
                    // Runs one task of a thread-confined queue. The owner reference is claimed for
                    // the current thread, released after the task, and drainNext is called to move
                    // to the next task.
                    nf.ThreadConfinedQueue queue = (nf.ThreadConfinedQueue) this.target;
                    Runnable task = (Runnable) this.argument;
                    AtomicReference owner = queue.owner;
                    // Only one thread may run tasks of this queue at a time.
                    Checks.checkState((Thread) owner.getAndSet(Thread.currentThread()) == null);
                    try {
                        task.run();
                    } catch (Throwable e) {
                        // On failure the owner is still released and the queue drained before the
                        // original is rethrown. A second failure while draining is attached to the
                        // original as suppressed through a reflective call to addSuppressed, and
                        // if that call fails the second failure is dropped.
                        try {
                            owner.set(null);
                            queue.drainNext();
                        } catch (Throwable drainFailure) {
                            try {
                                Object[] suppressedArgs = {drainFailure};
                                Class[] parameterTypes = {Throwable.class};
                                Throwable.class.getDeclaredMethod("addSuppressed", parameterTypes).invoke(e, suppressedArgs);
                            } catch (Exception ignored) {}
                        }
                        throw e;
                    }
                    owner.set(null);
                    queue.drainNext();
                    return;
                }
            case 8:
                {
                    // Logs the item's id, then hands the item to the scheduler held by the
                    // argument.
                    WorkLogger logger = WorkLogger.get();
                    String tag = app.dispatch.DelayedScheduler.TAG;
                    w7.WorkItem item = (w7.WorkItem) this.target;
                    logger.debug(tag, "Scheduling work " + item.id);
                    ((app.dispatch.DelayedScheduler) this.argument).scheduler.schedule(item);
                    return;
                }
            case 9:
                ((s1.RecreationCallbacks) this.target).recreatingToken = this.argument;
                return;
            case 10:
                {
                    // Stops an activity by reflection on the target, with the argument as the
                    // token. The overload taking a reason string is used when stopWithReasonMethod
                    // was found, and the plain stopMethod otherwise.
                    Object token = this.argument;
                    Object activityThread = this.target;
                    try {
                        Method stopWithReason = s1.RecreationHelper.stopWithReasonMethod;
                        if (stopWithReason != null) {
                            stopWithReason.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                        } else {
                            s1.RecreationHelper.stopMethod.invoke(activityThread, token, Boolean.FALSE);
                        }
                    } catch (RuntimeException e) {
                        // Only a plain RuntimeException whose message starts with "Unable to stop"
                        // is rethrown. Other RuntimeExceptions are dropped without logging, and
                        // any other throwable, including reflective failures, is only logged.
                        if (e.getClass() == RuntimeException.class && e.getMessage() != null
                                && e.getMessage().startsWith("Unable to stop")) {
                            throw e;
                        }
                    } catch (Throwable e) {
                        Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                    }
                    return;
                }
            case 11:
                this.flushPendingWork();
                return;
            // scheduleNext is called in finally under the runner's lock, so an exception from the
            // task does not skip scheduling the next one.
            default:
                try {
                    ((Runnable) this.argument).run();
                } finally {
                    synchronized (((SerialTaskRunner) this.target).lock) {
                        ((SerialTaskRunner) this.target).scheduleNext();
                    }
                }
                return;
        }
    }

    @Override
    public final String toString() {
        // Only kind 0 has a custom form, naming its ResultCallback; every other kind uses
        // Object.toString.
        if (this.kind != 0) {
            return super.toString();
        }
        ToStringBuilder builder = new ToStringBuilder(DispatchRunnable.class.getSimpleName());
        ResultCallback resultCallback = (ResultCallback) this.argument;
        // The builder keeps a linked list of value nodes. The new node is linked after the current
        // tail, becomes the tail, and then receives the callback as its value.
        k1.ValueNode node = new k1.ValueNode(17);
        ((k1.ValueNode) builder.tail).next = node;
        builder.tail = node;
        node.value = resultCallback;
        return builder.toString();
    }
}
