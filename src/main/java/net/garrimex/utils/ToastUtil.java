/*
 * Enum singleton that shows a message in a short toast.
 */
package net.garrimex.utils;

import android.content.Context;
import android.widget.Toast;

public enum ToastUtil {
    INSTANCE;

    public void makeRawToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
