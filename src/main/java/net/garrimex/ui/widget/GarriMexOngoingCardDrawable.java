package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.garrimex.utils.Styles;

/**
 * Rounded card background with a narrow accent band along the left edge. The band's ends curve
 * right to follow the card's corners.
 */
public class GarriMexOngoingCardDrawable extends Drawable {

    /**
     * Control-point factors that make each cubic bend approximate a quarter-circle of radius
     * accentCurveRadius.
     */
    private static final float CURVE_X_FACTOR = 0.6f;
    private static final float CURVE_Y_FACTOR = 0.4f;
    private static final float ACCENT_REACH_WIDTH_DP = 10f;
    private static final float ACCENT_BAND_WIDTH_DP = 3f;
    private static final float ACCENT_INSET_Y_DP = 0.6f;

    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();
    private final Path accentPath = new Path();
    private final Context context;
    private final float cornerRadiusPx;
    private final float accentReachWidthPx;
    private final float accentBandWidthPx;
    private final float accentInsetYPx;

    private int cardColor;
    private int accentColor;
    private int drawableAlpha = 255;

    public GarriMexOngoingCardDrawable(Context context, int cardColor, int accentColor) {
        // Holds the application context so the drawable does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.cardColor = cardColor;
        this.accentColor = accentColor;
        this.cornerRadiusPx = Styles.dpToPx(this.context, 12);
        this.accentReachWidthPx = Styles.dpToPx(this.context, ACCENT_REACH_WIDTH_DP);
        this.accentBandWidthPx = Styles.dpToPx(this.context, ACCENT_BAND_WIDTH_DP);
        this.accentInsetYPx = Styles.dpToPx(this.context, ACCENT_INSET_Y_DP);
        this.cardPaint.setStyle(Paint.Style.FILL);
        this.accentPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();

        rectF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        cardPaint.setColor(cardColor);
        cardPaint.setAlpha(cardPaint.getAlpha() * drawableAlpha / 255);
        canvas.drawRoundRect(rectF, cornerRadiusPx, cornerRadiusPx, cardPaint);

        // The accent is inset half a dp from the left and accentInsetYPx from top and bottom, so
        // it sits just inside the card outline.
        float accentLeft = bounds.left + Styles.dpToPx(context, 0.5f);
        float accentTop = bounds.top + accentInsetYPx;
        float accentReachX = accentLeft + accentReachWidthPx;
        float accentBottom = bounds.bottom - accentInsetYPx;
        float accentReachHeight = accentBottom - accentTop;
        // Capped at a third of the band height, so the two end curves never overlap and a straight
        // run remains between them. Example: corner 24px, height 60px gives min(24, 20) = 20.
        float accentCurveRadius = Math.min(cornerRadiusPx, accentReachHeight / 3f);
        float accentBandX = accentLeft + accentBandWidthPx;
        accentPaint.setColor(accentColor);
        accentPaint.setAlpha(accentPaint.getAlpha() * drawableAlpha / 255);
        accentPath.reset();
        // The path traces the outer edge clockwise from the top reach point down to the bottom,
        // then back up along the inner edge at accentBandX.
        accentPath.moveTo(accentReachX, accentTop);
        accentPath.cubicTo(
            accentReachX - accentCurveRadius * CURVE_X_FACTOR,
            accentTop,
            accentLeft,
            accentTop + accentCurveRadius * CURVE_Y_FACTOR,
            accentLeft,
            accentTop + accentCurveRadius
        );
        accentPath.lineTo(accentLeft, accentBottom - accentCurveRadius);
        accentPath.cubicTo(
            accentLeft,
            accentBottom - accentCurveRadius * CURVE_Y_FACTOR,
            accentReachX - accentCurveRadius * CURVE_X_FACTOR,
            accentBottom,
            accentReachX,
            accentBottom
        );
        accentPath.cubicTo(
            accentBandX + accentCurveRadius * 0.12f,
            accentBottom,
            accentBandX,
            accentBottom - accentCurveRadius * CURVE_Y_FACTOR,
            accentBandX,
            accentBottom - accentCurveRadius
        );
        accentPath.lineTo(accentBandX, accentTop + accentCurveRadius);
        accentPath.cubicTo(
            accentBandX,
            accentTop + accentCurveRadius * CURVE_Y_FACTOR,
            accentBandX + accentCurveRadius * 0.12f,
            accentTop,
            accentReachX,
            accentTop
        );
        accentPath.close();
        canvas.drawPath(accentPath, accentPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        drawableAlpha = alpha;
        cardPaint.setAlpha(alpha);
        accentPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        cardPaint.setColorFilter(colorFilter);
        accentPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The corners outside the rounded rect stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public void setColors(int cardColor, int accentColor) {
        this.cardColor = cardColor;
        this.accentColor = accentColor;
        // Colours are only read in draw, so a redraw is needed to show them.
        invalidateSelf();
    }
}
