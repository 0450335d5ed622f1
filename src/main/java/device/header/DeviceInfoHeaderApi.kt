/*
 * Supplies device details for request headers: system language, a two-letter country code, the
 * current GMT offset and an escaped user agent. getHeaderInfo hands its callback to a DispatchTask
 * on a new thread and returns at once. The companion helpers are static and read only platform
 * services and system properties.
 */
package device.header

import android.app.LocaleManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.zallavan.header.bridge.EveHeaderHostApi
import com.zallavan.header.bridge.HeaderInfo
import app.dispatch.DispatchTask
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class DeviceInfoHeaderApi(val context: Context) : EveHeaderHostApi {
    override fun getHeaderInfo(callback: (Result<HeaderInfo>) -> Unit) {
        Thread(DispatchTask(21, this, callback)).start()
    }

    override fun getSystemLanguageCode(): String {
        return if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the first system locale comes from LocaleManager, and the !! throws if
            // that service is unavailable; older releases read the system Resources configuration.
            context.getSystemService(LocaleManager::class.java)!!.systemLocales[0].language
        } else {
            Resources.getSystem().configuration.locales[0].language
        }
    }

    companion object {
        @JvmStatic
        fun getSimCountry(context: Context): String {
            // Tries the SIM country, then the network country unless the phone is CDMA, then the
            // resource locale's country. Only two-letter values are accepted, the locale fallback
            // is returned without lowercasing, and any exception or lack of a match yields an
            // empty string.
            try {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val simCountry = telephonyManager.simCountryIso
                if (!simCountry.isNullOrEmpty() && simCountry.length == 2) {
                    return simCountry.lowercase(Locale.US)
                }
                if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                    val networkCountry = telephonyManager.networkCountryIso
                    if (!networkCountry.isNullOrEmpty() && networkCountry.length == 2) {
                        return networkCountry.lowercase(Locale.US)
                    }
                }
                val locale = context.resources.configuration.locale.country
                if (locale.length == 2) {
                    return locale
                }
            } catch (e: Exception) {
            }
            return ""
        }

        @JvmStatic
        fun getGmtOffset(): String {
            return try {
                val sdf = SimpleDateFormat("Z", Locale.getDefault())
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault())
                // The Z pattern formats in the default time zone, not the calendar's, so an offset
                // of +0530 is split into +05 and 30 to give GMT+05:30.
                val offset = sdf.format(calendar.time)
                String.format("GMT%s:%s", offset.substring(0, 3), offset.substring(3))
            } catch (e: Exception) {
                ""
            }
        }

        @JvmStatic
        fun getUserAgent(): String {
            val baseUA = System.getProperty("http.agent").let {
                // The fallback's %s takes the Android version.
                if (TextUtils.isEmpty(it)) String.format("Mozilla/5.0 (Linux; Android %s;) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.96 Mobile Safari/537.36", Build.VERSION.RELEASE) else it
            }
            val sb = StringBuffer()
            for (i in baseUA.indices) {
                val c = baseUA[i]
                // Printable ASCII is kept, everything else is written as a \u escape
                if (c.code > 0x1F && c.code < 127) {
                    sb.append(c)
                } else {
                    sb.append(String.format("\\u%04x", c.code))
                }
            }
            return sb.toString()
        }
    }
}
