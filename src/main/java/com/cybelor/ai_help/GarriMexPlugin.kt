/*
 * Registers a GarriMexHostImpl, built on the application context, as the GarriMexHostApi handler
 * on the engine's messenger when attached, and passes null on detach to remove that handler again.
 */
package com.cybelor.ai_help

import com.cybelor.ai_help.bridge.GarriMexHostApi
import garrimex.host.GarriMexHostImpl
import io.flutter.embedding.engine.plugins.FlutterPlugin

/** Sets up the help centre host API. */
class GarriMexPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        GarriMexHostApi.setUp(binding.binaryMessenger, GarriMexHostImpl(binding.applicationContext))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        GarriMexHostApi.setUp(binding.binaryMessenger, null)
    }
}
