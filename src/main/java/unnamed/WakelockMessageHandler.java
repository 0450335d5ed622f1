/*
 * Handles the two wakelock channel messages, with index choosing between them. Index 0 applies a
 * ToggleMessage through the host, and any other value reports whether the current activity's
 * window keeps the screen on. Work inside each try replies once with a list. On success that list
 * holds null or an IsEnabledMessage. On any Throwable it holds three strings: the class name,
 * toString, and the cause with the stack trace.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import kotlin.collections.CollectionsKt;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

import wakelock.ActivityHolder;
import wakelock.NoActivityException;
import wakelock.WakelockHost;

public final class WakelockMessageHandler implements BasicMessageChannel.MessageHandler {

    /**
     * Set by WakelockPlusApi.setUp: 0 for the toggle channel and 1 for isEnabled.
     */
    public final int index;
    public final WakelockApi api;

    public WakelockMessageHandler(WakelockApi api, int index) {
        this.index = index;
        this.api = api;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        List bundle;
        Object unwrapped;
        List msg;
        String causeText;
        Activity activity;
        Window win;
        WindowManager.LayoutParams attrs;
        int flags;
        Boolean keepScreenOn;
        switch (index) {
            case (0):
                WakelockApi api = this.api;
                // The message must be a non-null List whose first element is a non-null
                // ToggleMessage. These checks sit outside the try, so their exceptions leave
                // onMessage without a reply being sent.
                reply.getClass();
                message.getClass();
                msg = (List) message;
                unwrapped = msg.get(0);
                unwrapped.getClass();
                ToggleMessage toggleMessage = (ToggleMessage) unwrapped;
                try {
                    ((WakelockHost) api).toggle(toggleMessage);
                    // A successful toggle replies with a list holding a single null, that is
                    // [null].
                    bundle = CollectionsKt.listOf((Object) null);
                } catch (Throwable t) {
                    // Example error reply: [IllegalStateException,
                    // java.lang.IllegalStateException: msg, Cause: null, Stacktrace: ...].
                    causeText = "Cause: " + t.getCause() + ", Stacktrace: " + Log.getStackTraceString(t);
                    String simpleClass = t.getClass().getSimpleName();
                    bundle = CollectionsKt.listOf(new String[]{simpleClass, t.toString(), causeText});
                }
                reply.reply(bundle);
                break;
            default: {
                WakelockApi isEnabledApi = this.api;
                reply.getClass();
                try {
                    // This cast is inside the try, so a host of another type becomes an error
                    // reply rather than an escaping exception.
                    WakelockHost wakelockHost = (WakelockHost) isEnabledApi;
                    ActivityHolder holder = wakelockHost.holder;
                    holder.getClass();
                    activity = holder.activity;
                    // With no activity, a NoActivityException is thrown and caught below, so the
                    // caller gets the usual three-string error list.
                    if (activity != null) {
                        activity.getClass();
                        win = activity.getWindow();
                        attrs = win.getAttributes();
                        flags = attrs.flags;
                        // Bit 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON. For example,
                        // flags 129 gives true and flags 1 gives false.
                        keepScreenOn = (flags & 128) != 0;
                        IsEnabledMessage result = new IsEnabledMessage(keepScreenOn);
                        bundle = CollectionsKt.listOf(result);
                    } else {
                        NoActivityException noActivityExc = new NoActivityException();
                        throw noActivityExc;
                    }
                } catch (Throwable t) {
                    causeText = "Cause: " + t.getCause() + ", Stacktrace: " + Log.getStackTraceString(t);
                    String simpleClass = t.getClass().getSimpleName();
                    bundle = CollectionsKt.listOf(new String[]{simpleClass, t.toString(), causeText});
                }
                reply.reply(bundle);
            }
        }
    }
}
