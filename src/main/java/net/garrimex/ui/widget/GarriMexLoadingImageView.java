/*
 * An image view that lays a translucent grey wash over its picture while flagged as loading. The
 * flag starts set. updateLoadingStatus changes it and redraws, and resetStatus drops the image and
 * sets the flag again.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Image of a media message; greyed over while it loads. */
public class GarriMexLoadingImageView extends ImageView {
    private boolean loading = true;

    public GarriMexLoadingImageView(Context context) {
        this(context, null);
    }

    public GarriMexLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateLoadingStatus(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    /** Back to the empty, loading state. */
    public void resetStatus() {
        setImageDrawable(null);
        updateLoadingStatus(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading) {
            // This runs after super.onDraw, so the grey covers the image rather than sitting under
            // it; alpha 0x66 leaves the picture partly visible.
            canvas.drawColor(Color.argb(0x66, 0x80, 0x80, 0x80));
        }
    }
}
