// Stand-in for Flutter's embedding (io.flutter.plugin.platform.PlatformView): called members only.
package io.flutter.plugin.platform;

import android.view.View;

/** A native view shown inside the Flutter UI. */
public interface PlatformView {
    View getView();

    void dispose();
}
