package host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import com.cybelor.live.bridge.NativeHostApiPigeonCodec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity launched by the host, and every channel it registers answers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void everyChannelOfMainActivityAnswers() {
        DartHost host = DartHost.launch().codec("dev.flutter.pigeon.com.cream.live.", new NativeHostApiPigeonCodec());
        assertNotSame(DartHost.NOT_IMPLEMENTED, host.call("com.cybelor.live/device", "getAndroidSdkInt", null));
        assertNotSame(DartHost.NOT_IMPLEMENTED, host.call("com.cybelor.live/fcm", "getPendingToken", null));
        assertNotSame(DartHost.NOT_IMPLEMENTED, host.call("com.cybelor.live/webview", "useSoftwareLayer", java.util.Map.of("identifier", 1)));
        String pigeon = "dev.flutter.pigeon.com.cream.live.";
        for (String channel : new String[] {pigeon + "KeepAliveHostApi.stop", pigeon + "CallCameraForegroundHostApi.stop",
                pigeon + "EnvironmentGateHostApi.openDevelopmentSettings", pigeon + "SystemCallStateHostApi.getSystemCallStatus",
                "dev.flutter.pigeon.cream.NativeNotificationHostApi.cancelAll"}) {
            assertNotNull(channel, host.send(channel));
        }
        assertNotNull(host.send(pigeon + "CallNotificationHostApi.cancelCallNotification", "room"));
    }
}
