/*
 * Static wrappers over platform calls, centered on camera characteristics reads that substitute
 * defaults for missing or invalid values. getCameraCharacteristic routes the zoom-ratio-range key
 * (API 30 and above) and the active-array key to their guarded readers and reads every other key
 * directly. The rest covers attribution contexts, adaptive icons, photo-picker availability and
 * MIME types, window insets, accessibility state, editor sub-text and surface frame rate.
 */
package app.camera.compat;

import metadata.CameraCharacteristicsHolder;
import metadata.CameraIdentifierLogger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.camera.camera2.compat.quirk.ControlZoomRatioRangeAssertionErrorQuirk;

import camera.CameraProperties;

import app.platform.util.DispatchAdapter;

import checks.LogChecker;

import keys.ZoomRatioKeys;

import mediapicker.AnyVisualMedia;
import mediapicker.ImageMedia;
import mediapicker.VideoMedia;
import mediapicker.VisualMediaFilter;

import mediautil.MediaLog;

import quirks.QuirkRegistry;

public abstract class PlatformCompat {

    /**
     * Creates a new context with an attribution tag.
     */
    public static Context createContextWithAttribution(Context context, String attribution) {
        return context.createAttributionContext(attribution);
    }

    /**
     * Creates an adaptive icon from a uri.
     */
    public static Icon createAdaptiveIcon(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }

    /**
     * A missing active array logs a warning under CXCP naming the camera and returns a fresh fixed
     * rectangle instead of null, so callers always get a Rect.
     */
    public static final Rect getActiveArraySize(CameraCharacteristicsHolder cameraProperties) {
        Rect activeArray;
        cameraProperties.getClass();
        CameraCharacteristics.Key<Rect> key = CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE;
        key.getClass();
        CameraProperties properties = (CameraProperties) cameraProperties;
        activeArray = (Rect) properties.get(key);
        if (activeArray == null) {
            if (LogChecker.isWarnEnabled()) {
                Log.w("CXCP", "Failed to read SENSOR_INFO_ACTIVE_ARRAY_SIZE for "
                        + CameraIdentifierLogger.describe(properties.cameraId) + "!");
            }
            // Fallback sensor size when the characteristic is missing.
            return new Rect(0, 0, 4000, 3000);
        }
        return activeArray;
    }

    public static String getAttributionTag(Context context) {
        return context.getAttributionTag();
    }

    /**
     * Returns [1, 1] when the characteristic is missing, replaces each zero or negative bound with
     * 1.0 on its own, and returns null if the platform read throws AssertionError. Example: a
     * reported [0, 10] becomes [1.0, 10].
     */
    public static final Range getZoomRatioRange(CameraCharacteristicsHolder cameraProperties) {
        Float defaultRatio = 1.0F;
        cameraProperties.getClass();
        try {
            CameraCharacteristics.Key key = ZoomRatioKeys.rangeKey();
            key.getClass();
            CameraProperties properties = (CameraProperties) cameraProperties;
            Range zoomRange = (Range) properties.get(key);
            if (zoomRange == null) {
                if (LogChecker.isWarnEnabled()) {
                    Log.w("CXCP", "Failed to read CONTROL_ZOOM_RATIO_RANGE for "
                            + CameraIdentifierLogger.describe(properties.cameraId) + "!");
                }
                return new Range<>(defaultRatio, defaultRatio);
            }
            Comparable rangeLower = zoomRange.getLower();
            // A null lower bound throws NullPointerException here, which the catch below does not
            // handle.
            rangeLower.getClass();
            float lowerValue = ((Number) rangeLower).floatValue();
            Float lower;
            // A zero or negative bound is treated as invalid.
            if (Math.abs(lowerValue) < Math.ulp(Math.abs(lowerValue)) * 2.0
                    || ((Number) zoomRange.getLower()).floatValue() < 0.0F) {
                if (LogChecker.isWarnEnabled()) {
                    Log.w("CXCP", "Invalid lower zoom range detected: " + zoomRange.getLower());
                }
                lower = defaultRatio;
            } else {
                lower = (Float) zoomRange.getLower();
            }

            // Starts at the default so that an invalid upper bound falls back to 1.0 without a
            // separate assignment.
            Float upper = defaultRatio;
            Comparable rangeUpper = zoomRange.getUpper();
            rangeUpper.getClass();
            float upperValue = ((Number) rangeUpper).floatValue();
            if (Math.abs(upperValue) < Math.ulp(Math.abs(upperValue)) * 2.0
                    || ((Number) zoomRange.getUpper()).floatValue() < 0.0F) {
                if (LogChecker.isWarnEnabled()) {
                    Log.w("CXCP", "Invalid upper zoom range detected: " + zoomRange.getUpper());
                }
            } else {
                upper = (Float) zoomRange.getUpper();
            }
            return new Range<>(lower, upper);
        } catch (AssertionError e) {
            if (QuirkRegistry.instance().find(ControlZoomRatioRangeAssertionErrorQuirk.class) != null) {
                if (LogChecker.isDebugEnabled("CXCP")) {
                    Log.d("CXCP", "Device is known to throw an exception while retrieving "
                            + "the value for "
                            + "CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE. "
                            + "CONTROL_ZOOM_RATIO_RANGE is not supported. [Manufacturer: "
                            + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", API Level: "
                            + Build.VERSION.SDK_INT + "].");
                }
            } else {
                if (LogChecker.isErrorEnabled()) {
                    Log.e("CXCP", "Exception thrown while retrieving the value for "
                            + "CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE "
                            + "on devices not known to throw exceptions during this operation. "
                            + "Please file an issue at "
                            + "https://issuetracker.google.com/issues/new?component=618491"
                            + "&template=1257717 "
                            + "with this error message [Manufacturer: "
                            + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", API Level: "
                            + Build.VERSION.SDK_INT + "]. "
                            + "CONTROL_ZOOM_RATIO_RANGE is not available.", e);
                }
            }
            if (LogChecker.isWarnEnabled()) {
                Log.w("CXCP", "AssertionError: failed to get "
                        + "CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE", e);
            }
            // Callers get null here, unlike the [1, 1] range for a missing key, so both outcomes
            // need handling.
            return null;
        }
    }

    public static void loadExtensionVersion(int version) {
        // The returned version is discarded.
        SdkExtensions.getExtensionVersion(version);
    }

    public static final Object getCameraCharacteristic(
            CameraCharacteristicsHolder cameraProperties,
            CameraCharacteristics.Key key) {
        cameraProperties.getClass();
        // The zoom key is redirected only on API 30 and above; the active-array key is redirected
        // at every level.
        if (Build.VERSION.SDK_INT >= 30 && key.equals(ZoomRatioKeys.rangeKey())) {
            return PlatformCompat.getZoomRatioRange(cameraProperties);
        }
        if (key.equals(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)) {
            return PlatformCompat.getActiveArraySize(cameraProperties);
        }
        CameraProperties properties = (CameraProperties) cameraProperties;
        return properties.get(key);
    }

    public static CharSequence getStateDescription(AccessibilityNodeInfo info) {
        return info.getStateDescription();
    }

    public static ResolveInfo resolvePickImagesActivity(Context context) {
        context.getClass();
        // Only system apps that handle the action in the default category are matched;
        // resolveActivity returns null when none does.
        return context.getPackageManager().resolveActivity(new Intent(
                        "androidx.activity.result.contract.action.PICK_IMAGES"),
                PackageManager.MATCH_SYSTEM_ONLY | PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static String getPickMimeType(VisualMediaFilter input) {
        String mimeType;
        if (input instanceof ImageMedia) {
            mimeType = "image/*";
        } else if (input instanceof VideoMedia) {
            mimeType = "video/*";
        } else {
            if (!(input instanceof AnyVisualMedia)) {
                DispatchAdapter.throwUnsupported();
            }
            mimeType = null;
        }
        return mimeType;
    }

    /**
     * True on API 33 and above, or on API 30 to 32 when the R extension version is at least 2.
     */
    public static boolean isPhotoPickerAvailable() {
        boolean available;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            available = true;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || SdkExtensions.getExtensionVersion(
                    Build.VERSION_CODES.R) < 2) {
                available = false;
            } else {
                available = true;
            }
        }
        return available;
    }

    /**
     * Immersive clears SYSTEM_UI_FLAG_LAYOUT_STABLE and stops the decor fitting system windows;
     * non-immersive sets the flag and fits them. All other visibility bits are kept.
     */
    public static void setEdgeToEdge(Window window, boolean immersive) {
        View view = window.getDecorView();
        int vis = view.getSystemUiVisibility();
        if (immersive) {
            vis = vis & ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            vis = vis | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        view.setSystemUiVisibility(vis);
        window.setDecorFitsSystemWindows(immersive);
    }

    public static void setDecorFitsSystemWindows(Window window, boolean value) {
        window.setDecorFitsSystemWindows(value);
    }

    public static void setInitialSurroundingSubText(EditorInfo info, CharSequence subText) {
        // The sub-text is treated as starting at offset 0 of the surrounding text.
        info.setInitialSurroundingSubText(subText, 0 /* subTextStart */);
    }

    public static void setStateDescription(AccessibilityNodeInfo info, CharSequence value) {
        info.setStateDescription(value);
    }

    public static void setFrameRate(Surface surface, float frameRate) {
        // A frame rate of 0 keeps compatibility 0, the default; any other rate is marked as a
        // fixed-source rate.
        int compatibility = 0;
        if (frameRate != 0f) {
            compatibility = Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE;
        }
        try {
            surface.setFrameRate(frameRate, compatibility);
        } catch (IllegalStateException e) {
            MediaLog.warn("VideoFrameReleaseHelper",
                    "Failed to call Surface.setFrameRate", e);
        }
    }
}
