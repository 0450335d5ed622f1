/*
 * Singleton helpers that shape channel replies as lists. A success is a one-element list holding
 * the result. An error is a three-element list of code, message and details.
 */
package com.pelbenix.player.bridge;

import android.util.Log;

import java.util.List;

import kotlin.collections.CollectionsKt;

final class PelbenixApiPigeonUtils {

    public static final PelbenixApiPigeonUtils INSTANCE = new PelbenixApiPigeonUtils();

    private PelbenixApiPigeonUtils() {
    }

    /**
     * Builds a FlutterError with the code channel-error and a message naming the channel, with
     * empty details.
     */
    public final FlutterError createConnectionError(String channelName) {
        channelName.getClass();
        return new FlutterError(
                "channel-error",
                "Unable to establish connection on channel: '" + channelName + "'.",
                "");
    }

    public final List<Object> wrapError(Throwable throwable) {
        throwable.getClass();
        if (throwable instanceof FlutterError) {
            FlutterError error = (FlutterError) throwable;
            return CollectionsKt.listOf(new Object[] {error.getCode(), error.getMessage(), error.getDetails()});
        }
        // For a throwable that is not a FlutterError, the code is the class's simple name, the
        // message is toString, and the details combine the cause and the stack trace.
        return CollectionsKt.<Object>listOf(new String[] {
                throwable.getClass().getSimpleName(),
                throwable.toString(),
                "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
    }

    public final List<Object> wrapResult(Object result) {
        return CollectionsKt.listOf(result);
    }
}
