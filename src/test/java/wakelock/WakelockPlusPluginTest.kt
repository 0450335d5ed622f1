/*
 * Robolectric tests for the wakelock plugin through a launched DartHost. toggle and isEnabled are
 * sent on channel names under one prefix, encoded with the plugin's codec, and the replies are
 * compared as lists. With an activity present, toggling true and then false is read back by
 * isEnabled. After the activity is detached, both calls answer with an error whose first two
 * elements name NoActivityException.
 */
package wakelock

import host.DartHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.IsEnabledMessage
import unnamed.ToggleMessage
import unnamed.WakelockPlusApi
import io.flutter.plugin.common.MessageCodec

@RunWith(RobolectricTestRunner::class)
class WakelockPlusPluginTest {
    private val prefix = "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi."

    @Suppress("UNCHECKED_CAST")
    private val codec = WakelockPlusApi.codec.value as MessageCodec<Any?>

    @Test
    fun toggleSetsAndClearsKeepScreenOnAndIsEnabledReadsIt() {
        val dart = DartHost.launch().codec(prefix, codec)
        // A successful call without a result answers with a list holding only null.
        assertEquals(listOf(null), dart.send(prefix + "toggle", ToggleMessage(true)))
        assertEquals(listOf(IsEnabledMessage(true)), dart.send(prefix + "isEnabled"))
        dart.send(prefix + "toggle", ToggleMessage(false))
        assertEquals(listOf(IsEnabledMessage(false)), dart.send(prefix + "isEnabled"))
    }

    @Test
    fun withoutAnActivityBothAnswerNoActivityException() {
        val dart = DartHost.launch().codec(prefix, codec)
        // the activity goes away while the engine stays
        dart.engine.plugins.detachFromActivity()
        for (reply in listOf(dart.send(prefix + "toggle", ToggleMessage(true)), dart.send(prefix + "isEnabled"))) {
            // Only the error code and the message are compared; take(2) drops any further elements
            // of the error reply.
            assertEquals(listOf("NoActivityException", "wakelock.NoActivityException: wakelock requires a foreground activity"), (reply as List<*>).take(2))
        }
    }
}
