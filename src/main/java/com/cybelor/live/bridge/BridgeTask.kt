/*
 * Bundles a call for later execution. Each instance holds a kind selector, a target, a long id and
 * two further objects, and run casts them back to the types its branch expects before calling a
 * method on or with the target. Kinds 0 to 4 have their own branches, and any other kind delivers
 * an output image to an ImageProcessor. The two typed constructors fix kinds 1 and 3, and all
 * other kinds come from the general constructor.
 */
package com.cybelor.live.bridge

import android.graphics.SurfaceTexture
import android.os.Handler

import com.evvemex.beauty.texture.camera.CameraManager
import com.evvemex.beauty.texture.pipeline.OffscreenRenderPipeline

import config.CameraConfig

import imaging.ImageProcessor
import app.tasks2.ProcessingRequest
import imaging.ProcessingResult

import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundExecutor

import kotlin.jvm.internal.z_2

import output.OutputImage

/** Runs one of several small tasks, selected by [kind], with a long [id] and up to three objects. */
class BridgeTask : Runnable {

    /**
     * Chooses the branch in run; values below 0 or above 4 take the output-image branch.
     */
    val kind: Int
    val target: Any?
    val id: Long
    val extra: Any?
    val extra2: Any?

    constructor(owner: CameraManager, cameraId: Long, cameraDevice: CameraConfig, desiredSurface: (Any?) -> Unit) {
        // Camera request: extra carries the camera config and extra2 the callback handed to
        // runCameraRequest along with the id.
        this.kind = 1
        this.target = owner
        this.id = cameraId
        this.extra = cameraDevice
        this.extra2 = desiredSurface
    }

    constructor(owner: FlutterFirebaseMessagingBackgroundExecutor, callbackHandler: FlutterLoader, mainHandler: Handler, callbackHandle: Long) {
        this.kind = 3
        this.target = owner
        this.extra = callbackHandler
        this.extra2 = mainHandler
        this.id = callbackHandle
    }

    /**
     * Used for kinds other than 1 and 3; the two objects go to extra and extra2 in the order
     * given, with the long between them in the argument list.
     */
    constructor(owner: Any?, callbackHandler: Any?, callbackHandle: Long, mainHandler: Any?, kind: Int) {
        this.kind = kind
        this.target = owner
        this.extra = callbackHandler
        this.id = callbackHandle
        this.extra2 = mainHandler
    }

    /**
     * The cast to a function type is unchecked because of type erasure, so a lambda of the wrong
     * type fails only when it is invoked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                val owner = target as NativeNotificationHostApiImpl
                // Both strings may be null and are passed on as they are, with id between them.
                val first = extra as String?
                val second = extra2 as String?
                NativeNotificationHostApiImpl.postNotification(owner, first, id, second)
            }
            1 -> {
                val owner = target as CameraManager
                val config = extra as CameraConfig
                val callback = extra2 as (Any?) -> Unit
                CameraManager.runCameraRequest(owner, id, config, callback)
            }
            2 -> {
                val owner = target as OffscreenRenderPipeline
                val ref = extra as z_2
                val surfaceTexture = extra2 as SurfaceTexture
                OffscreenRenderPipeline.renderToSurface(owner, ref, id, surfaceTexture)
            }
            3 -> FlutterFirebaseMessagingBackgroundExecutor.a(
                target as FlutterFirebaseMessagingBackgroundExecutor,
                extra as FlutterLoader,
                extra2 as Handler,
                id
            )
            // Kind 4 and the default branch both hand the request and id back to the processor;
            // they differ only in whether extra2 is a processing result or an output image.
            4 -> {
                val processor = target as ImageProcessor
                val request = extra as ProcessingRequest
                val result = extra2 as ProcessingResult
                processor.deliverResult(request, id, result)
            }
            else -> {
                val processor = target as ImageProcessor
                val request = extra as ProcessingRequest
                val image = extra2 as OutputImage
                processor.deliverOutput(request, id, image)
            }
        }
    }
}
