package wakelock

import headers.Dart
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
        val dart = Dart()
        assertEquals(listOf(null), dart.pigeon(prefix + "toggle", codec, listOf(ToggleMessage(true))))
        assertEquals(listOf(IsEnabledMessage(true)), dart.pigeon(prefix + "isEnabled", codec, null))
        dart.pigeon(prefix + "toggle", codec, listOf(ToggleMessage(false)))
        assertEquals(listOf(IsEnabledMessage(false)), dart.pigeon(prefix + "isEnabled", codec, null))
    }

    @Test
    fun withoutAnActivityBothAnswerNoActivityException() {
        val dart = Dart(withActivity = false)
        for (reply in listOf(dart.pigeon(prefix + "toggle", codec, listOf(ToggleMessage(true))), dart.pigeon(prefix + "isEnabled", codec, null))) {
            assertEquals(listOf("NoActivityException", "wakelock.NoActivityException: wakelock requires a foreground activity"), reply.take(2))
        }
    }
}
