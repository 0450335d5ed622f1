package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Adds the app's plugins to the engine; FlutterActivity calls it before configureFlutterEngine. */
public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterEngine flutterEngine) {
  }
}
