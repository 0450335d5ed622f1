/*
 * Adapter whose int kind, fixed at construction, decides what apply and accept do. It also carries
 * helpers unrelated to kind: a fixed code matcher, a listener hook and a handler factory. Its
 * static methods either return platform values or throw a chosen exception built from a
 * concatenated message. apply with any kind it does not list casts its input to Worker.
 */
package app.platform.util;

import android.graphics.Bitmap;
import android.media.AudioFocusRequest;
import android.os.Build;

import consumers.ResultConsumer;

import errors.NoBranchException;

import handlers.Handler;
import handlers.HandlerProvider;

import holders.FlowSource;
import holders.ResultHolder;

import items.Item;
import items.Units;

import java.util.NoSuchElementException;

import mapping.Mapper;

import matching.CodeMatcher;

import player.ListenerHolder;
import player.PositionListener;

import results.Result;

import streams.FlowOps;
import streams.Flows;

import values.ValueWrapper;

import workers.Dispatcher;
import workers.Job;
import workers.Worker;

public final class DispatchAdapter implements Mapper, ListenerHolder, CodeMatcher, ResultConsumer, HandlerProvider {
    public final int kind;

    /**
     * The Job is ignored; this constructor only selects kind 23, whose apply casts to Worker.
     */
    public DispatchAdapter(Job job) {
        this.kind = 23;
    }

    public DispatchAdapter(int kind) {
        this.kind = kind;
    }

    @Override // player.ListenerHolder
    public final void attachListener(PositionListener positionListener) {
        // Immediately reports one discontinuity, with argument 1, to the listener on attach; no
        // reference to the listener is kept.
        positionListener.onPositionDiscontinuity(1);
    }

    @Override // consumers.ResultConsumer
    public final void accept(Object obj) {
        // Only kind 12 does anything. Calling getClass on result throws NullPointerException when
        // the holder's result is null, and a null obj throws too. Other kinds ignore the input.
        switch (this.kind) {
            case 12:
                ((ResultHolder) obj).result.getClass();
                return;
            default:
                return;
        }
    }

    @Override // handlers.HandlerProvider
    public final Handler[] createHandlers() {
        // Returns a fresh single-element array holding a new Dispatcher on every call.
        return new Handler[]{new Dispatcher(16, Units.DEFAULT_UNIT)};
    }

    @Override // mapping.Mapper
    public final Object apply(Object obj) {
        // Each kind casts obj to the type it expects, so a mismatched input throws
        // ClassCastException. Kinds 21 and 22 return an Item's first and second parts.
        switch (this.kind) {
            case 6:
                return Flows.wrapAll(((ValueWrapper) obj).value);
            case 10:
                Handler handler = (Handler) obj;
                handler.getClass();
                return handler.getClass().getSimpleName();
            case 11:
                // Kind 11 snapshots the FlowSource and maps its values through a new kind-14
                // adapter, which unwraps Result.value. The mapped values are then wrapped with
                // Flows.singleOf.
                return Flows.singleOf(FlowOps.mapAll(((FlowSource) obj).snapshot().values, new DispatchAdapter(14)));
            case 14:
                return ((Result) obj).value;
            case 21:
                return ((Item) obj).first;
            case 22:
                return ((Item) obj).second;
            case 23:
                // Kind 23 and every unlisted kind both cast to Worker, so a non-Worker input
                // throws ClassCastException.
                return (Worker) obj;
            default:
                return (Worker) obj;
        }
    }


    private final void consume(Object obj) {
    }

    // Matches the codes 'C','O','M','M' and 'M','L','L','T'; when i == 2 the last code is not compared.
    @Override // matching.CodeMatcher
    public final boolean matchesCodes(int i, int i2, int i3, int i4, int i5) {
        // Example: matchesCodes(2, 77, 76, 76, 0) is true because i == 2 skips the last code,
        // while matchesCodes(1, 77, 76, 76, 0) is false.
        return (i2 == 67 && i3 == 79 && i4 == 77 && (i5 == 77 || i == 2)) || (i2 == 77 && i3 == 76 && i4 == 76 && (i5 == 84 || i == 2));
    }

    /**
     * Bitmap.Config.HARDWARE exists only from API 26, so callers must check the SDK level first.
     */
    public static Bitmap.Config getHardwareConfig() {
        return Bitmap.Config.HARDWARE;
    }

    /**
     * A plain cast: an object that is not an AudioFocusRequest throws ClassCastException, while
     * null passes through.
     */
    public static AudioFocusRequest asAudioFocusRequest(Object request) {
        return (AudioFocusRequest) request;
    }

    /**
     * Build.SOC_MODEL is available only from API 31.
     */
    public static String getSocModel() {
        return Build.SOC_MODEL;
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    /**
     * A null message throws NullPointerException from toString instead of IllegalStateException.
     */
    public static void throwIllegalState(Object message) {
        throw new IllegalStateException(message.toString());
    }

    public static void throwIllegalArgument(Object value, String prefix) {
        // The message is prefix followed by value: "bad: " and 5 give "bad: 5".
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Appends the three values after prefix in order: prefix "n=" with 1, 2 and 3 gives "n=123".
     */
    public static void throwIllegalArgumentFormatted(String prefix, Object obj, Object obj2, Object obj3) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(obj).append(obj2).append(obj3).toString());
    }

    /**
     * Same concatenation with four values; a null value is appended as the text null.
     */
    public static void throwIllegalStateFormatted(String prefix, Object obj, Object obj2, Object obj3, Object obj4) {
        throw new IllegalStateException(new StringBuilder(prefix).append(obj).append(obj2).append(obj3).append(obj4).toString().toString());
    }

    public static void throwUnsupported() {
        // Throws NoBranchException rather than UnsupportedOperationException.
        throw new NoBranchException();
    }

    /**
     * Builds the same message as throwIllegalStateFormatted: prefix followed by the four values in
     * order.
     */
    public static void throwIllegalStateDetailed(String prefix, Object obj, Object obj2, Object obj3, Object obj4) {
        throw new IllegalStateException(new StringBuilder(prefix).append(obj).append(obj2).append(obj3).append(obj4).toString());
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }
}
