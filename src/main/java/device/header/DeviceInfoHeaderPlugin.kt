package device.header

import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import com.blankj.utilcode.util.Utils
import com.zallavan.header.bridge.EveHeaderFlutterApi
import com.zallavan.header.bridge.EveHeaderHostApi
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * Sets up EveHeaderHostApi with a DeviceInfoHeaderApi while attached to the engine, and tells
 * Dart through EveHeaderFlutterApi when the system language changes.
 */
class DeviceInfoHeaderPlugin : FlutterPlugin {
    private var languageCallbacks: ComponentCallbacks? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // utilcodex's AppUtils, NetworkUtils ... need Utils started; in a Gradle build its AAR's
        // manifest provider does it, which this build does not merge.
        Utils.init(binding.applicationContext as Application)
        val api = DeviceInfoHeaderApi(binding.applicationContext)
        EveHeaderHostApi.setUp(binding.binaryMessenger, api)
        val flutterApi = EveHeaderFlutterApi(binding.binaryMessenger)
        var language = api.getSystemLanguageCode()
        val callbacks = object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val now = api.getSystemLanguageCode()
                if (now != language) {
                    language = now
                    flutterApi.onSystemLanguageChanged {}
                }
            }

            override fun onLowMemory() {}
        }
        binding.applicationContext.registerComponentCallbacks(callbacks)
        languageCallbacks = callbacks
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        EveHeaderHostApi.setUp(binding.binaryMessenger, null)
        languageCallbacks?.let { binding.applicationContext.unregisterComponentCallbacks(it) }
        languageCallbacks = null
    }
}
