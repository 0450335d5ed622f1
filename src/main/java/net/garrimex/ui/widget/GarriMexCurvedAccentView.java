/*
 * Draws one accent-colored stroke shaped like a bracket. It starts at the top-right, curves down
 * into a vertical line along the left edge, and curves back out to the bottom-right. Each onDraw
 * recomputes all the geometry from the current view size while reusing one Paint and one Path.
 * setAccentColor replaces the theme color and requests a redraw.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.utils.Styles;

public class GarriMexCurvedAccentView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int accentColor;

    public GarriMexCurvedAccentView(Context context) {
        this(context, null);
    }

    public GarriMexCurvedAccentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GarriMexCurvedAccentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Starts as the theme accent at full alpha; setAccentColor can override it later.
        accentColor = Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.accent, 1.0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        // Skips drawing until layout has given the view a size.
        if (width <= 0 || height <= 0) return;

        float strokeWidth = Styles.dpToPx(getContext(), 2.5f);
        float strokeHalf = strokeWidth / 2f;
        // The bend is capped at a third of the usable height so both curves and the straight part
        // fit; with a 2.5dp stroke in a 20dp-tall view, (20-2.5)/3 ≈ 5.8dp is used instead of
        // 11dp.
        float bendHeight = Math.min(Styles.dpToPx(getContext(), 11f), (height - strokeWidth) / 3f);
        float topInset = Styles.dpToPx(getContext(), 3f);
        float bottomInset = height - Styles.dpToPx(getContext(), 3f);

        // Points are kept half a stroke width inside the edges because the stroke is centered on
        // the path; topY and bottomY take whichever of that and the 3dp inset lies farther inside.
        float verticalX = width - strokeHalf;
        float topY = Math.max(strokeHalf, topInset);
        float bottomY = Math.min(height - strokeHalf, bottomInset);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(accentColor);

        path.reset();
        path.moveTo(verticalX, topY);
        // The control points sit near the top-left corner, turning the line from horizontal to
        // vertical within bendHeight; the second curve mirrors this at the bottom.
        path.cubicTo(
                strokeHalf + (bendHeight * 0.22f), topY,
                strokeHalf, topY + (bendHeight * 0.35f),
                strokeHalf, topY + bendHeight
        );
        path.lineTo(strokeHalf, bottomY - bendHeight);
        path.cubicTo(
                strokeHalf, bottomY - (bendHeight * 0.35f),
                strokeHalf + (bendHeight * 0.22f), bottomY,
                verticalX, bottomY
        );

        canvas.drawPath(path, paint);
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        // invalidate schedules onDraw, which reads accentColor again.
        invalidate();
    }
}
