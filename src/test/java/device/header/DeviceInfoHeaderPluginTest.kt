/*
 * Checks the header bridge over its pigeon channel. Each test launches a DartHost with the header
 * codec and sends getHeaderInfo or getSystemLanguageCode after fixing the device values
 * Robolectric lets it set: time zone, model, secure android_id, SIM country and locale. The
 * process-wide default time zone is saved when the test instance is made and restored after each
 * test.
 */
package device.header

import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.zallavan.header.bridge.EveHeaderHostApi
import com.zallavan.header.bridge.HeaderInfo
import host.DartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.security.MessageDigest
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DeviceInfoHeaderPluginTest {
    private val prefix = "dev.flutter.pigeon.com.eve.header.EveHeaderHostApi."
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun getHeaderInfoRepliesWithTheFieldsOfThisHost() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"))
        // The spaces, leading, trailing and inner, are all absent from the expected model
        // "Pixel7Pro".
        ShadowBuild.setModel(" Pixel 7 Pro ")
        val context = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(context.contentResolver, "android_id", "a1b2c3")
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso("DE")
        val dart = DartHost.launch().codec(prefix, EveHeaderHostApi.codec)
        val info = (dart.send(prefix + "getHeaderInfo") as List<*>).single() as HeaderInfo
        // The uuid field is expected as the lowercase hex MD5 of android_id, each digest byte
        // formatted with %02x.
        val md5 = MessageDigest.getInstance("MD5").digest("a1b2c3".toByteArray()).joinToString("") { "%02x".format(it) }
        // The SIM country "DE" is expected lowercased as "de", and gsid as an empty string.
        assertEquals(
            listOf("1", "1.0.0", "com.cybelor.live", "en", "de", "GMT+05:30", md5, "Pixel7Pro", ""),
            listOf(info.appVersionCode, info.appVersionName, info.packageName, info.deviceLanguage, info.deviceCountry,
                info.deviceTimezone, info.uuid, info.deviceModel, info.gsid))
        assertEquals(Build.VERSION.RELEASE, info.osVersion)
        assertTrue(info.userAgent, info.userAgent.contains("Android ${Build.VERSION.RELEASE};"))
        assertTrue(info.networkType.startsWith("NETWORK_"))
    }

    @Test
    fun aFailureWhileGatheringRepliesAsAPigeonError() {
        val dart = DartHost.launch().codec(prefix, EveHeaderHostApi.codec)
        val pm = dart.app.packageManager
        // an app without a version name
        shadowOf(pm).installPackage(pm.getPackageInfo(dart.app.packageName, 0).apply { versionName = null })
        val reply = dart.send(prefix + "getHeaderInfo") as List<*>
        assertEquals(listOf("NullPointerException", 3), listOf(reply[0], reply.size))
    }

    @Test
    fun systemLanguageCodeFollowsTheLocale() {
        val dart = DartHost.launch().codec(prefix, EveHeaderHostApi.codec)
        assertEquals(listOf("en"), dart.send(prefix + "getSystemLanguageCode"))
        // Changing qualifiers alone does not notify the application; calling
        // onConfigurationChanged must both update the code and post exactly one
        // onSystemLanguageChanged message.
        RuntimeEnvironment.setQualifiers("fr-rFR")
        // as the system tells the application of the new configuration
        RuntimeEnvironment.getApplication().onConfigurationChanged(RuntimeEnvironment.getApplication().resources.configuration)
        assertEquals(listOf("fr"), dart.send(prefix + "getSystemLanguageCode"))
        assertEquals(1, dart.messages("dev.flutter.pigeon.com.eve.header.EveHeaderFlutterApi.onSystemLanguageChanged").size)
    }
}
