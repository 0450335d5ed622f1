/*
 * Building one wires up the given web view: JavaScript is enabled, this object becomes its
 * WebViewClient, and a WebChromeClient forwards load progress to the indicator. The indicator is
 * shown when a page starts and hidden when it finishes. The two public constructors limit the
 * indicator to the two help centre widgets, and both share the private constructor's setup.
 */
package net.garrimex.ui.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/** Web view client of the help centre pages: installs itself and shows the load indicator while a page loads. */
public class GarriMexWebViewClient extends WebViewClient {
    protected final Context mContext;
    protected final WebView mWebView;
    private final ProgressBar indicator;

    public GarriMexWebViewClient(Context context, WebView webView, GarriMexWebProgress progress) {
        this(context, webView, (ProgressBar) progress);
    }

    public GarriMexWebViewClient(Context context, WebView webView, GarriMexWebLoading loading) {
        this(context, webView, (ProgressBar) loading);
    }

    private GarriMexWebViewClient(Context context, WebView webView, ProgressBar indicator) {
        this.mContext = context;
        this.mWebView = webView;
        this.indicator = indicator;
        webView.getSettings().setJavaScriptEnabled(true);
        // Replaces any client set earlier; a client installed on the view afterwards would stop
        // the show and hide calls.
        webView.setWebViewClient(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For the indeterminate loading widget, the progress value has no visible effect;
                // only its visibility matters.
                if (GarriMexWebViewClient.this.indicator != null) {
                    GarriMexWebViewClient.this.indicator.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
    }
}
