package io.agora.rtm.bridge;

import android.util.Log;

import ei.p_2;
import ei.q_2;

import java.util.List;

final class AgoraRtmHostApiPigeonUtils {

    public static final AgoraRtmHostApiPigeonUtils INSTANCE = new AgoraRtmHostApiPigeonUtils();

    private AgoraRtmHostApiPigeonUtils() {}

    public final List<Object> wrapResult(Object result) {
        return p_2.c(result);
    }

    /**
     * Error replies are three-element lists of code, message and details, in that order.
     */
    public final List<Object> wrapError(Throwable exception) {
        // Host errors keep their own code, message and details.
        if (exception instanceof AgoraRtmHostFlutterError) {
            AgoraRtmHostFlutterError error = (AgoraRtmHostFlutterError) exception;
            return q_2.g(new Object[]{
                    error.getCode(),
                    error.getMessage(),
                    error.getDetails()
            });
        }
        // Any other throwable uses its simple class name as the code, its string form as the
        // message, and its cause plus stack trace as the details.
        return q_2.g(new String[]{
                exception.getClass().getSimpleName(),
                exception.toString(),
                "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception)
        });
    }
}
