/*
 * Registers the host side of two Flutter message channels, toggle and isEnabled, on a binary
 * messenger. Both channels share one codec, created lazily on first use. Each channel gets a
 * WakelockMessageHandler whose index selects the action, and passing a null host clears both
 * handlers instead.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import kotlin.Lazy;
import kotlin.LazyKt;
import wakelock.WakelockHost;

public final class WakelockPlusApi {
    public static final WakelockPlusApi INSTANCE = new WakelockPlusApi();
    public static final Lazy codec;

    static {
        // The codec is built only when setUp first asks for it, then reused for every channel and
        // later call.
        codec = LazyKt.lazy(WakelockMessageCodec::new);
    }

    public static void setUp(final WakelockPlusApi binding, BinaryMessenger binaryMessenger, final WakelockHost wakelockApi) {
        BasicMessageChannel api;
        Lazy codecHolder;
        String api2;
        boolean likely;
        api2 = "";
        // A non-empty suffix gains a leading dot, so "x" becomes ".x", and is then appended to
        // both channel names.
        likely = api2.length() <= 0 ? true : false;
        if (!likely) {
            api2 = ".".concat(api2);
        }
        codecHolder = WakelockPlusApi.codec;
        api = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.toggle".concat(api2), (MessageCodec) codecHolder.getValue());
        if (wakelockApi != null) {
            // Index 0 makes the handler run the toggle path.
            WakelockMessageHandler toggleHandler = new WakelockMessageHandler(wakelockApi, 0);
            api.setMessageHandler(toggleHandler);
        } else {
            // A null handler detaches this channel from the messenger, so calling setUp with a
            // null host undoes a previous registration under the same name.
            api.setMessageHandler(null);
        }
        api = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.isEnabled".concat(api2), (MessageCodec) codecHolder.getValue());
        if (wakelockApi != null) {
            // Index 1 selects the handler's default branch, which reads the keep-screen-on flag.
            WakelockMessageHandler isEnabledHandler = new WakelockMessageHandler(wakelockApi, 1);
            api.setMessageHandler(isEnabledHandler);
        } else {
            api.setMessageHandler(null);
        }
    }
}
