/*
 * Builds the list payloads the host API sends back as replies: a one-element list holding the
 * result on success, and a three-element list of code, message and details on failure.
 */
package io.agora.rtm.bridge;

import android.util.Log;

import kotlin.collections.CollectionsKt;

import java.util.List;

final class AgoraRtmHostApiPigeonUtils {

    public static final AgoraRtmHostApiPigeonUtils INSTANCE = new AgoraRtmHostApiPigeonUtils();

    private AgoraRtmHostApiPigeonUtils() {}

    public final List<Object> wrapResult(Object result) {
        return CollectionsKt.listOf(result);
    }

    public final List<Object> wrapError(Throwable exception) {
        // An AgoraRtmHostFlutterError keeps its own code, message and details. Any other Throwable
        // is described by its simple class name, its toString() text, and a details string that
        // joins its cause with the full stack trace from Log.getStackTraceString.
        if (exception instanceof AgoraRtmHostFlutterError) {
            AgoraRtmHostFlutterError error = (AgoraRtmHostFlutterError) exception;
            return CollectionsKt.listOf(new Object[]{
                    error.getCode(),
                    error.getMessage(),
                    error.getDetails()
            });
        }
        return CollectionsKt.listOf(new Object[]{
                exception.getClass().getSimpleName(),
                exception.toString(),
                "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception)
        });
    }
}
