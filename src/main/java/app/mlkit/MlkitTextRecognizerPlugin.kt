/*
 * Registers a method channel for text recognition when the plugin joins a Flutter engine and sends
 * its calls to a handler built on the application context; detaching clears that handler.
 */
package app.mlkit

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import java.util.Objects

class MlkitTextRecognizerPlugin : FlutterPlugin {
  lateinit var channel: MethodChannel

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(binding.binaryMessenger, "google_mlkit_text_recognizer")
    channel.setMethodCallHandler(
      TextRecognizerHandler(context = Objects.requireNonNull(binding.applicationContext)))
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
