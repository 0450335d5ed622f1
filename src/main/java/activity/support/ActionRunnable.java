/*
 * Wraps one deferred action as a Runnable whose kind, fixed at construction, picks the branch run
 * executes. Each branch casts target and payload to the types it expects. The branches deliver a
 * result or a send-intent failure to a result registry, forward a dispatch, report a player error
 * or event, make a text-view span call, notify listener holders, or post a converted result
 * request. Each kind must be paired with matching target and payload types, because a mismatch
 * only fails with a ClassCastException when run executes.
 */
package activity.support;

import activityresult.KeyInfo;
import activityresult.ResultCallback;
import activityresult.ResultRegistry;

import android.content.Intent;
import android.content.IntentSender;
import android.widget.TextView;

import contract.ContractUtils;

import dispatch.ResultDispatcher;

import evalistener.EventSink;

import evamodel.MessageData;

import evaplayer.EventChannelHolder;

import java.util.concurrent.CopyOnWriteArraySet;

import launch.LauncherHolder;

import listeners.ListenerHolder;
import listeners.ListenerInvoker;

import net.garrimex.data.model.rpa.msg.utils.RichSlicer;
import net.garrimex.data.model.rpa.msg.utils.SpanSize;

import queue.Dispatcher;

import requests.ActivityResultRequest;

import resultcontract.ResultValue;

/** Runs one of several deferred actions, chosen by kind. */
public final class ActionRunnable implements Runnable {
    /**
     * Kinds 0 to 6 have their own cases. Any other value, including the 7 set by the request
     * constructor, takes the default branch.
     */
    public final int kind;
    public final Object target;
    public final int code;
    public final Object payload;

    /**
     * Kind 7 reaches the default branch, which posts the request converted through the static
     * ContractUtils.convert along with this code. The ContractUtils argument itself is not stored.
     */
    public ActionRunnable(Dispatcher dispatcher, ContractUtils contractUtils, ActivityResultRequest request, int code) {
        this.kind = 7;
        this.target = dispatcher;
        this.payload = request;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ResultRegistry registry = (ComponentResultRegistry) this.target;
                Object result = ((ResultValue) this.payload).value;
                // A request code with no mapped key is dropped and nothing is delivered.
                String key = (String) registry.requestCodeKeys.get(this.code);
                if (key != null) {
                    KeyInfo keyInfo = (KeyInfo) registry.callbacksByKey.get(key);
                    // If no callback is registered for the key, the result is put in storedResults
                    // and any pending entry for that key is removed.
                    if ((keyInfo != null ? keyInfo.callback : null) == null) {
                        registry.pendingResults.remove(key);
                        registry.storedResults.put(key, result);
                    } else {
                        ResultCallback callback = keyInfo.callback;
                        callback.getClass();
                        // Delivery happens only when the key was still in launchedKeys. Because
                        // the key is removed here, a repeated result for the same launch is not
                        // delivered a second time.
                        if (registry.launchedKeys.remove(key)) {
                            callback.onResult(result);
                        }
                    }
                }
                return;
            }
            case 1: {
                ResultRegistry registry = (ComponentResultRegistry) this.target;
                IntentSender.SendIntentException exception = (IntentSender.SendIntentException) this.payload;
                // The send failure travels as an ordinary result: an intent with the
                // INTENT_SENDER_REQUEST action carries the exception as an extra and is dispatched
                // with result code 0, the value of Activity.RESULT_CANCELED.
                Intent intent = new Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception);
                registry.dispatchResult(this.code, 0, intent);
                return;
            }
            case 2:
                ((ResultDispatcher) ((LauncherHolder) this.target).target).dispatch(this.code, this.payload);
                return;
            case 3: {
                EventChannelHolder holder = (EventChannelHolder) this.target;
                String message = (String) this.payload;
                // The listener is read when the action runs, so if it has been cleared by then,
                // the error is skipped.
                EventSink listener = holder.player.listener;
                if (listener != null) {
                    listener.onError(this.code, message);
                }
                return;
            }
            case 4: {
                EventChannelHolder holder = (EventChannelHolder) this.target;
                MessageData data = (MessageData) this.payload;
                EventSink listener = holder.player.listener;
                if (listener != null) {
                    listener.onEvent(this.code, data);
                }
                return;
            }
            case 5: {
                TextView textView = (TextView) this.target;
                RichSlicer.OnRichTextEventListener eventListener = (RichSlicer.OnRichTextEventListener) this.payload;
                SpanSize.a(textView, this.code, eventListener);
                return;
            }
            case 6: {
                CopyOnWriteArraySet holders = (CopyOnWriteArraySet) this.target;
                ListenerInvoker invoker = (ListenerInvoker) this.payload;
                // Iterating a CopyOnWriteArraySet walks a snapshot, so a listener that adds or
                // removes holders during this loop does not disturb it.
                for (ListenerHolder holder : (CopyOnWriteArraySet<ListenerHolder>) holders) {
                    if (!holder.released) {
                        int flag = this.code;
                        // A code of -1 records no flag, but the holder is still marked notified
                        // and its listener is still invoked.
                        if (flag != -1) {
                            holder.flags.add(flag);
                        }
                        holder.notified = true;
                        invoker.invoke(holder.listener);
                    }
                }
                return;
            }
            default: {
                Dispatcher dispatcher = (Dispatcher) this.target;
                ActivityResultRequest request = (ActivityResultRequest) this.payload;
                int code = this.code;
                dispatcher.post(ContractUtils.convert(request), code);
                return;
            }
        }
    }

    /**
     * The parameters come in the order target, code, kind, payload, with code placed before kind.
     */
    public ActionRunnable(Object target, int code, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }
}
