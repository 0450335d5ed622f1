/*
 * Opens an asset and records its raw file descriptor, start offset and length, so the descriptor's
 * byte region can be read as media data. initDataSource must run first; the getters then return
 * the recorded offset and size.
 */
package com.zego.ve;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class AssetMediaDataSource {
    private static final String TAG = "AssetMediaDataSource";

    /**
     * Stays -1 until initDataSource succeeds.
     */
    private int assetFd = -1;
    private long offset = 0;
    private long size = 0;

    private int initDataSource(Context context, String path) {
        Log.d(TAG, "initDataSource enter, uri: " + path);
        try {
            // Open the asset and record its start offset and length.
            AssetFileDescriptor fd = context.getAssets().openFd(path);
            ParcelFileDescriptor parcelFileDescriptor = fd.getParcelFileDescriptor();
            long startOffset = fd.getStartOffset();
            offset = startOffset;
            long length = fd.getLength();
            size = length;
            // detachFd hands ownership of the raw descriptor to the caller, so closing the
            // AssetFileDescriptor no longer closes it. The returned int must be closed by whoever
            // receives it.
            assetFd = parcelFileDescriptor.detachFd();
        } catch (IOException e) {
            Log.e(TAG,
                    "Error opening asset file: " + path + " " + e.getClass().getName());
            // On failure the method returns -1 and the fields keep their earlier values.
            return -1;
        }

        return assetFd;
    }

    private long getOffset() {
        return offset;
    }

    private long getSize() {
        return size;
    }
}
