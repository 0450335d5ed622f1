/*
 * Horizontal bar whose range of 0 to 100 matches the progress values that
 * WebChromeClient.onProgressChanged reports and GarriMexWebViewClient forwards to it.
 */
package net.garrimex.ui.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Horizontal page-load progress of a help centre web view. */
public class GarriMexWebProgress extends ProgressBar {
    public GarriMexWebProgress(Context context) {
        this(context, null);
    }

    public GarriMexWebProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
