package net.garrimex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import net.garrimex.common.GarriMexTheme;

/** Colours, shapes, text and icon styling of the help centre views. */
public final class Styles {
    /** Typeface the host may set for all help centre text; null keeps the system one. */
    public static Typeface customTypeface;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Styles() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getColor(String hex) {
        return Color.parseColor(hex.trim());
    }

    /** The colour with its alpha replaced by alpha (0..1). */
    public static int getColorWithAlpha(String hex, double alpha) {
        return getColorWithAlpha(getColor(hex), alpha);
    }

    public static int getColorWithAlpha(int color, double alpha) {
        int a = (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /** A filled rounded rectangle; radius in px. */
    public static Drawable getDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** A filled rectangle with its own radius (px) at top-left, top-right, bottom-right, bottom-left. */
    public static Drawable getDrawableWithCorner(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }

    public static void reRenderTextView(TextView textView, String text, int color) {
        reRenderTextView(textView, text, color, true, 0);
    }

    /** Sets text and colour; visible false hides the view; size in sp (0 keeps it), scaled by the theme font scale. */
    public static void reRenderTextView(TextView textView, String text, int color, boolean visible, int size) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        textView.setTextColor(color);
        if (size > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size * GarriMexTheme.ColorPalette.fontScale);
        }
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void reRenderImageView(ImageView imageView, String nameOrUrl, int tint) {
        reRenderImageView(imageView, nameOrUrl, tint, false);
    }

    /** Shows the named drawable (or the image at a URL) tinted; mirrored says whether it flips in RTL. */
    public static void reRenderImageView(ImageView imageView, String nameOrUrl, int tint, boolean mirrored) {
        if (imageView == null || TextUtils.isEmpty(nameOrUrl)) {
            return;
        }
        if (isUrl(nameOrUrl)) {
            loadUrl(imageView, nameOrUrl);
            return;
        }
        Drawable drawable = getClickableDrawable(imageView.getContext(), nameOrUrl, tint, mirrored);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public static void applyBoldTypeface(TextView textView) {
        if (textView != null) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
    }

    /** Gives every TextView under view the custom typeface, when one is set. */
    public static void applyCustomTypefaceOnViewTree(View view) {
        if (customTypeface == null || view == null) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            textView.setTypeface(customTypeface, current != null ? current.getStyle() : Typeface.NORMAL);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyCustomTypefaceOnViewTree(group.getChildAt(i));
            }
        }
    }

    /** An empty url hides the icon; otherwise the icon shows the drawable or image it names. */
    public static void loadIconOrHide(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        if (isUrl(url)) {
            loadUrl(imageView, url);
        } else {
            int id = ResResolver.getDrawableId(url);
            if (id != 0) {
                imageView.setImageResource(id);
            }
        }
    }

    /** The named drawable tinted with color; null when there is none by that name. */
    public static Drawable getClickableDrawable(Context context, String resName, int color, boolean mirrored) {
        int id = ResResolver.getDrawableId(resName);
        if (id == 0) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(id, context.getTheme()).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawable.setAutoMirrored(mirrored);
        return drawable;
    }

    /** Row background: a light grey while pressed. */
    public static Drawable getClickableDrawableForList() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x1F000000));
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLandscape() {
        return GarriMexTheme.Sdk.landscape;
    }

    private static boolean isUrl(String value) {
        return value.startsWith("http://") || value.startsWith("https://");
    }

    /** Fetches the image off the main thread and shows it on it. */
    private static void loadUrl(ImageView imageView, String url) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    MAIN.post(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                GarriMexLog.e("Styles", "image load failed: " + url);
            }
        }, "GarriMexImage").start();
    }
}
