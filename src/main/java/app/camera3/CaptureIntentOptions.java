/*
 * Decides from a device quirk set whether to override a capture request's capture intent, based on
 * the request template. The constructor reads the quirks once into two final flags.
 * captureOptions() then maps a record template to the preview intent, or a video-snapshot template
 * to the still-capture intent, when the matching flag is set, and returns an empty map otherwise.
 */
package app.camera3;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import androidx.camera.camera2.compat.quirk.CaptureIntentPreviewQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk;
import cameracore.CameraCallbackRunner;
import cameraconfig.QuirkSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class CaptureIntentOptions implements CaptureOptionsProvider {
    /**
     * True when at least one CaptureIntentPreviewQuirk in the set answers true from a(); it gates
     * the override for TEMPLATE_RECORD.
     */
    public final boolean previewIntentSupported;
    public final boolean hasVideoSnapshotQuirk;

    public CaptureIntentOptions(QuirkSet quirks) {
        boolean foundSupported;
        ArrayList list;
        // Throws NullPointerException on a null quirk set before any lookup runs.
        quirks.getClass();

        list = quirks.findAll(CaptureIntentPreviewQuirk.class);
        int listSize = list.size();
        int index = 0;
        foundSupported = false;
        // Linear scan that stops at the first quirk answering true. With no such quirks, or none
        // answering true, the flag stays false.
        while (index < listSize) {
            CaptureIntentPreviewQuirk item = (CaptureIntentPreviewQuirk) list.get(index);
            index += 1;
            if (item.a()) {
                foundSupported = true;
                break;
            }
        }

        previewIntentSupported = foundSupported;
        hasVideoSnapshotQuirk = quirks.contains(ImageCaptureFailedForVideoSnapshotQuirk.class);
    }

    @Override
    public Map captureOptions(CameraCallbackRunner callbacks) {
        Map singletonMap;

        // Example: a TEMPLATE_RECORD runner with previewIntentSupported set yields
        // {CONTROL_CAPTURE_INTENT: CONTROL_CAPTURE_INTENT_PREVIEW}. The same template without the
        // flag falls through, fails the video-snapshot test and gets an empty map.
        if (callbacks != null) {
            if (callbacks.templateType == CameraDevice.TEMPLATE_RECORD) {
                if (previewIntentSupported) {
                    singletonMap = Collections.singletonMap(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);
                    singletonMap.getClass();
                    return singletonMap;
                }
            }
        }
        if (callbacks != null) {
            if (callbacks.templateType == CameraDevice.TEMPLATE_VIDEO_SNAPSHOT) {
                if (hasVideoSnapshotQuirk) {
                    singletonMap = Collections.singletonMap(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
                    singletonMap.getClass();
                    return singletonMap;
                }
            }
        }
        // Reached for a null runner, for any other template, or for a matching template whose flag
        // is false.
        return MapsKt.emptyMap();
    }
}
