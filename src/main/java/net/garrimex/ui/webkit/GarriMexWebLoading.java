package net.garrimex.ui.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Spinning page-load indicator of a help centre web view. */
public class GarriMexWebLoading extends ProgressBar {
    public GarriMexWebLoading(Context context) {
        this(context, null);
    }

    public GarriMexWebLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
