// Stand-in for Flutter's embedding (io.flutter.embedding.engine.loader.FlutterLoader): called members only.
package io.flutter.embedding.engine.loader;

/** Finds and loads the Dart app; the repository uses it only as a type. */
public final class FlutterLoader {
}
