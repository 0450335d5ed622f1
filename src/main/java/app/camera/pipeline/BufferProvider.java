/*
 * Hands out codec input buffers to callers and tracks whether the provider is active, telling
 * registered observers when that changes. Fetches and listener changes are posted to the owner's
 * executor, so the fields are read and changed there. fetchBuffer returns a future at once, and a
 * FetchTask settles it later. Going inactive cancels every outstanding buffer future, and
 * CancelTask drops each future from pendingFutures once it finishes.
 */
package app.camera.pipeline;

import app.support.ResourceUtils;

import async.PendingResult;

import capture.DeferredTask;

import common.LogChecker;

import hardware.StateObservable;
import hardware.StateObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import status.ProviderState;

public final class BufferProvider implements BufferSource, StateObservable {

    public final CodecEncoder owner;
    /**
     * Each value is the executor that an observer's notification is posted on. Iteration follows
     * insertion order, so observers are notified in the order they were added.
     */
    public final LinkedHashMap callbacks;
    public ProviderState state;
    /**
     * Buffer futures handed out while active. setActive(false) cancels them all and empties the
     * list.
     */
    public final ArrayList pendingFutures;

    public BufferProvider(CodecEncoder owner) {
        this.owner = owner;
        this.callbacks = new LinkedHashMap();
        this.state = ProviderState.INACTIVE;
        this.pendingFutures = new ArrayList();
    }

    @Override
    public final PendingResult fetchBuffer() {
        // The future is wired to the completer before any work is posted, so the caller still gets
        // a result object if posting fails.
        androidx.concurrent.futures.k_2 pendingCompleter = new androidx.concurrent.futures.k_2();
        pendingCompleter.c = new androidx.concurrent.futures.q_2();
        androidx.concurrent.futures.n_2 future = new androidx.concurrent.futures.n_2(pendingCompleter);
        pendingCompleter.b = future;
        pendingCompleter.a = ResourceUtils.class;
        try {
            // FetchTask kind 0 passes the provider's current state to the completer's b method on
            // the owner's executor.
            this.owner.executor.execute(new FetchTask(this, pendingCompleter, 0));
            pendingCompleter.a = "fetchData";
            return future;
        } catch (Exception e) {
            future.a(e);
            return future;
        }
    }

    @Override
    public final void addListener(Executor executor, StateObserver observer) {
        this.owner.executor.execute(new androidx.fragment.app.d_2(this, observer, executor, 23));
    }

    @Override
    public final void removeListener(StateObserver observer) {
        this.owner.executor.execute(new DeferredTask(21, this, observer));
    }

    public final void setActive(boolean active) {
        ProviderState next;
        if (active) {
            next = ProviderState.ACTIVE;
        } else {
            next = ProviderState.INACTIVE;
        }
        // Setting the value the provider already has does nothing, so observers hear only real
        // transitions.
        if (this.state == next) {
            return;
        }
        this.state = next;
        if (next == ProviderState.INACTIVE) {
            ArrayList pending = this.pendingFutures;
            int size = pending.size();
            // Each pending future is cancelled with interruption. The list is then cleared, so
            // later CancelTask kind 1 removals find nothing to remove.
            for (int i = 0; i < size; i++) {
                ((PendingResult) pending.get(i)).cancel(true);
            }
            pending.clear();
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.callbacks.entrySet()) {
            try {
                ((Executor) entry.getValue()).execute(new DeferredTask(20, entry, next));
            } catch (RejectedExecutionException e) {
                LogChecker.error(this.owner.tag, "Unable to post to the supplied executor.", e);
            }
        }
    }
}
