package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Adds the app's plugins to the engine; FlutterActivity calls it before configureFlutterEngine. */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new com.evdedex.rtc.AgoraRtcPlugin());
    flutterEngine.getPlugins().add(new player.flutter.PelbenixPlayerPlugin());
    flutterEngine.getPlugins().add(new device.header.DeviceInfoHeaderPlugin());
    flutterEngine.getPlugins().add(new belnerio.BelneRio());
    flutterEngine.getPlugins().add(new app.mlkit.MlkitTextRecognizerPlugin());
    flutterEngine.getPlugins().add(new wakelock.WakelockPlusPlugin());
    flutterEngine.getPlugins().add(new io.agora.rtm.AgoraRtmPlugin());
    flutterEngine.getPlugins().add(new com.cybelor.ai_help.GarriMexPlugin());
  }
}
