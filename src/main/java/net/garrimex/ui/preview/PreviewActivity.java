/*
 * Launched through startAct, which puts a serialized PreviewInfo in the intent; onCreate reads it
 * back and loads its URL into a full-screen, black-backed ImageView built in code and scaled to
 * fit.
 */
package net.garrimex.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.Styles;

/** Full-screen image preview. */
public class PreviewActivity extends Activity {
    public static final String EXTRA_INFO = "garrimex_preview_info";

    public static void startAct(Fragment fragment, PreviewInfo info) {
        Context context = fragment.getContext();
        // A fragment not attached to a context yields null here, and then nothing is launched.
        if (context != null) {
            startAct(context, info);
        }
    }

    public static void startAct(Context context, PreviewInfo info) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(EXTRA_INFO, info);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so such callers get a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        PreviewInfo info = (PreviewInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        // Without the extra, the screen stays black.
        if (info != null) {
            Styles.loadIconOrHide(imageView, info.getUrl());
        }
    }
}
