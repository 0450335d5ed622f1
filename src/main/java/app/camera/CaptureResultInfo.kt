/*
 * Wraps one completed capture as a CaptureResult. Metadata lookups fall through four maps in a
 * fixed priority. unwrap returns the raw CaptureRequest itself, or gets the session objects behind
 * it from the graph configuration. All inputs are fixed at construction, so every lookup sees the
 * same maps.
 */
package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraExtensionSession
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.util.ArrayMap
import checks.Failures
import core.FallbackValue
import kotlin.reflect.KClass
import pipe.CaptureResult
import pipe.FrameMetadata
import pipe.MetadataKey

public class CaptureResultInfo(
    private val graphConfig: CameraGraphConfig,
    internal val captureRequest: CaptureRequest,
    public val defaults: Map<Any, Any?>,
    public val templateParams: Map<Any, Any?>,
    public val overrides: Map<Any, Any?>,
    public override val metadata: ArrayMap<Any, Any?>,
    public override val isPrimary: Boolean,
    private val frameMetadata: FrameMetadata,
    public override val frameNumber: Long
): CaptureResult {

    /**
     * Only three classes are answered, and any other type yields null. Extension sessions are
     * requested from graphConfig only on SDK S or later; below that, Failures.raise is called and
     * null is returned.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun <T : Any> unwrap(type: KClass<T>): T? {
        if (type == CaptureRequest::class) return captureRequest as T
        if (type == CameraCaptureSession::class) {
            return graphConfig.unwrap(type) as T?
        }
        if (type == CameraExtensionSession::class) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                Failures.raise("Check failed.")
                return null
            }
            return graphConfig.unwrap(type) as T?
        }
        return null
    }

    public override fun getRequest(): FrameMetadata = frameMetadata

    // Overrides win over the request, then the template parameters, then the defaults
    public override fun get(key: MetadataKey): Any? {
        val requestMap = frameMetadata.values
        return when {
            overrides.containsKey(key) -> overrides[key]
            requestMap.containsKey(key) -> requestMap[key]
            templateParams.containsKey(key) -> templateParams[key]
            defaults.containsKey(key) -> defaults[key]
            else -> null
        }
    }

    public override fun getOrDefault(key: MetadataKey, default: FallbackValue): Any? {
        // A key that is present in some map but mapped to null also falls back to default, because
        // get cannot tell it apart from an absent key.
        return get(key) ?: default
    }
}
