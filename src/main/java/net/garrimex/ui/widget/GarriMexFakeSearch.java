package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A search bar look-alike on the FAQ home; tapping it opens the real search. */
public class GarriMexFakeSearch extends TextView {
    public GarriMexFakeSearch(Context context) {
        this(context, null);
    }

    public GarriMexFakeSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }
}
