// Stand-in for the webview_flutter plugin's WebViewFlutterAndroidExternalApi (not served): called members only.
package io.flutter.plugins.webviewflutter;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;

/**
 * Finds a WebView by its identifier. Here the identifier is the id of a platform view of the
 * engine, and the WebView is that view or the first one inside it.
 */
public final class WebViewFlutterAndroidExternalApi {
  private WebViewFlutterAndroidExternalApi() {}

  public static WebView getWebView(final FlutterEngine engine, final long identifier) {
    if (identifier < Integer.MIN_VALUE || identifier > Integer.MAX_VALUE) {
      return null;
    }
    final PlatformView platformView = engine.getPlatformViewRegistry().getView((int) identifier);
    return platformView == null ? null : findWebView(platformView.getView());
  }

  private static WebView findWebView(final View view) {
    if (view instanceof WebView) {
      return (WebView) view;
    }
    if (view instanceof ViewGroup) {
      final ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        final WebView found = findWebView(group.getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
