// Stand-in for Flutter's BinaryMessenger (type only, until the embedding stand-in of branch main is merged).
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
