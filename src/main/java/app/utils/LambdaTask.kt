/*
 * Runs one of many small tasks chosen by an integer code. The task casts the stored receiver and
 * argument to the types that code expects, then calls into camera, audio, rendering,
 * stream-selection, muxing, JSON-naming or background-work code. Each instance holds its code and
 * both values and does its work only when invoked, so it can be passed around as a plain
 * no-argument function. Codes with no useful result return Unit, and any code outside 0 to 18
 * falls through to a database task.
 */
package app.utils

import android.graphics.ImageFormat
import android.hardware.camera2.CameraManager
import android.media.MediaFormat
import android.net.ConnectivityManager
import androidx.work.impl.WorkDatabase
import app.audio.AudioBufferListener
import app.camera.CameraAvailabilityCallback
import app.camera.CameraController
import app.camera.CameraState
import app.camera.CameraStatusMonitor
import app.camera.feature.KeyType
import app.camera.keys.KeyRegistry
import app.camera.pipeline.FormatLookup
import app.camera.selection.ConfigRequest
import app.camera.selection.SelectionDefaults
import app.camera.selection.SelectionResult
import app.camera.selection.SizeOption
import app.common.Preconditions
import app.media.encoder.MediaEncoderHolder
import app.media.format.MediaFormats
import app.media.metadata.MetaEntry
import app.media.muxer.EncoderException
import app.media.muxer.EncoderTrack
import app.media.ordering.TrackOrderComparator
import app.regex.MatchResultFactory
import app.schema.descriptors.DescriptorKind
import app.schema.descriptors.ElementDescriptor
import app.selectors.Selectors
import app.serial.EnumNameAnnotation
import app.serial.JsonFormat
import app.serial.errors.DuplicateNameException
import app.serial.json.JsonNamesValidator
import app.support.ResultHolder
import app.work.constraints.NetworkRequestConstraints
import app.work.constraints.SharedNetworkCallback
import app.work.controllers.TrackerHolder
import app.work.controllers.TrackerListener
import app.work.log.Logger
import app.work.manager.WorkManagerCore
import app.work.manager.WorkRescheduler
import app.work.specs.WorkSpecRunnable
import app.work.transactions.WorkTransactionRunnable
import com.evdedex.rtc.AgoraRecordAudioObserver
import com.evvemex.beauty.FaceBeautyParams
import com.evvemex.beauty.FaceBeautyPlugin
import com.evvemex.beauty.FaceBeautySdkInitializer
import com.evvemex.beauty.texture.output.audio.ZegoCaptureAudioHandler
import com.evvemex.beauty.texture.pipeline.OffscreenRenderPipeline
import com.evvemex.beauty.texture.render.CallbackDispatcher
import com.evvemex.beauty.texture.render.OffscreenRenderer
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/** Runs one of several small tasks, selected by [kind], on [receiver] and [argument]. */
class LambdaTask(@JvmField val kind: Int, @JvmField val receiver: Any?, @JvmField val argument: Any?) : Function0<Any?> {
    /**
     * The casts are not checked against the code, so a receiver or argument of the wrong type for
     * the chosen kind throws ClassCastException instead of returning a value.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val regex = receiver as PatternRegex
                val input = argument as CharSequence
                // A new matcher is built over the whole input and handed to the factory with start
                // index 0.
                val matcher = regex.nativePattern.matcher(input)
                return MatchResultFactory.create(matcher, 0, input)
            }
            1 -> {
                (receiver as CameraEventTask).invoke(argument as CameraState)
                return Unit
            }
            // Codes 2, 3 and 4 all unregister a camera availability callback. They differ only in
            // the argument's cast type, and code 3 reaches the manager through the controller.
            2 -> {
                (receiver as CameraManager).unregisterAvailabilityCallback(argument as CameraAvailabilityCallback)
                return Unit
            }
            3 -> {
                val controller = receiver as CameraController
                val monitor = argument as CameraStatusMonitor
                controller.cameraManager.unregisterAvailabilityCallback(monitor)
                return Unit
            }
            4 -> {
                (receiver as CameraManager).unregisterAvailabilityCallback(argument as CameraStatusMonitor)
                return Unit
            }
            5 -> return AgoraRecordAudioObserver.dispatchAudioCallback(
                receiver as AgoraRecordAudioObserver, argument as AudioBufferListener)
            6 -> return FaceBeautyPlugin.initializeSdk(receiver as FaceBeautyPlugin, argument as FaceBeautySdkInitializer)
            7 -> return ZegoCaptureAudioHandler.dispatchAudioCallback(
                receiver as ZegoCaptureAudioHandler, argument as AudioBufferListener)
            8 -> return OffscreenRenderPipeline.applyParams(receiver as OffscreenRenderPipeline, argument as FaceBeautyParams)
            9 -> return OffscreenRenderer.updateReference(receiver as AtomicReference<*>, argument as OffscreenRenderer)
            10 -> return OffscreenRenderer.applyParams(receiver as OffscreenRenderer, argument as FaceBeautyParams)
            // Builds a stream selection for one camera. Each step that finds nothing gives the
            // empty SelectionResult(0): an unknown camera, no requested key types, no overlap with
            // the registry, or no size match.
            11 -> {
                val lookup = receiver as FormatLookup
                val request = argument as ConfigRequest
                val cameraId = request.cameraId
                val streams = request.streamConfigs
                val descriptor = lookup.forCamera(cameraId)
                val result: SelectionResult
                if (descriptor == null) {
                    result = SelectionResult(0)
                } else {
                    val requested = streams.keyTypes()
                    if (requested.isEmpty()) {
                        result = SelectionResult(0)
                    } else {
                        // Key types that have at least one entry for this camera.
                        val supported = LinkedHashSet<KeyType>()
                        // A key type counts as supported when any of its tables lists at least one
                        // size for this camera id. For example, a key whose tables map this camera
                        // to [] and to [A] is kept, while a key with no entry for the camera is
                        // dropped.
                        for ((key, value) in KeyRegistry.entriesByKey.value) {
                            val sizes = ArrayList<Any?>()
                            for (byCamera in value.tables.values) {
                                val cameraSizes = byCamera[cameraId]
                                if (cameraSizes != null) {
                                    sizes.addAll(cameraSizes)
                                }
                            }
                            if (sizes.isNotEmpty()) {
                                supported.add(key)
                            }
                        }
                        // Keeps only the requested key types that are also supported, in the
                        // requested set's order.
                        val common = requested.intersect(supported)
                        if (common.isEmpty()) {
                            result = SelectionResult(0)
                        } else {
                            // Only sizes offered for the PRIVATE format are eligible, and they go
                            // into a hash set for quick membership checks.
                            val outputSizes = streams.outputSizes(ImageFormat.PRIVATE).toHashSet()
                            val options = ArrayList(SelectionDefaults.options)
                            val sizeOptions = options.filterIsInstance<SizeOption>()
                            // First output size of each option that the camera and the format both support.
                            val matches = sizeOptions.mapNotNull { option ->
                                option.sizes()
                                    .firstOrNull { it in outputSizes && descriptor.supportsSize(it.width, it.height) }
                                    ?.let { Pair(option, it) }
                            }
                            // An option whose sizes all fail is left out. If every option fails,
                            // the result is empty even though common key types exist.
                            val map = matches.toMap()
                            result = if (map.isEmpty()) SelectionResult(0) else SelectionResult(common, map)
                        }
                    }
                }
                return result
            }
            // Adds a track for the format to the writer of a live session and returns the new
            // track id, or null when an EncoderException is caught.
            12 -> {
                val holder = receiver as MediaEncoderHolder
                val format = argument as MediaFormat
                val session = holder.session
                val writer = session.writer
                // A released session fails here, before any metadata or track is added.
                Preconditions.checkState(!session.released)
                val trackId: Int
                try {
                    // -Float.MAX_VALUE is the default for a missing key, so the capture-rate entry
                    // is written only when the format carries some other value.
                    val captureRate = MediaFormats.getFloat(format, "capture-rate", -Float.MAX_VALUE)
                    if (captureRate != -Float.MAX_VALUE) {
                        // The float's raw bits are stored most significant byte first. For
                        // example, 30.0f has bits 0x41F00000 and becomes the bytes 41 F0 00 00.
                        val bits = java.lang.Float.floatToIntBits(captureRate)
                        val bytes = byteArrayOf(
                            (bits shr 24).toByte(), (bits shr 16).toByte(), (bits shr 8).toByte(), bits.toByte())
                        writer.addMetadata(MetaEntry(0, "com.android.capture.fps", 23, bytes))
                    }
                    val trackFormat = MediaFormats.toTrackFormat(format)
                    val trackList = writer.trackList
                    // The writer's counter is read and then bumped, so each added track gets the
                    // next unused id.
                    trackId = writer.nextTrackId
                    writer.nextTrackId = trackId + 1
                    val track = EncoderTrack(trackId, trackFormat)
                    val tracks = trackList.tracks
                    tracks.add(track)
                    // The list is re-sorted after every insertion, so it follows the comparator's
                    // order rather than the order tracks were added in.
                    Collections.sort(tracks, TrackOrderComparator(6))
                    writer.pendingTracks.add(track)
                } catch (e: EncoderException) {
                    okhttp3.a_2.m(e)
                    return null
                }
                return trackId
            }
            13 -> {
                val holder = receiver as ResultHolder
                val list = argument as List<*>
                return Selectors.resolve(holder.value, list)
            }
            // The removal and any unregistration happen under the shared lock, so code that holds
            // the same lock sees the request set and the registration fields change together.
            14 -> {
                val dispatcher = receiver as CallbackDispatcher
                val connectivityManager = argument as ConnectivityManager
                synchronized(SharedNetworkCallback.lock) {
                    val requests = SharedNetworkCallback.requests
                    requests.remove(dispatcher)
                    // The shared callback is unregistered once its last request is gone.
                    if (requests.isEmpty()) {
                        Logger.get().debug(
                            NetworkRequestConstraints.TAG, "NetworkRequestConstraintController unregister shared callback")
                        connectivityManager.unregisterNetworkCallback(SharedNetworkCallback)
                        // The cached network state and the registered flag are reset along with
                        // the unregistration.
                        SharedNetworkCallback.lastNetworkState = null
                        SharedNetworkCallback.registered = false
                    }
                }
                return Unit
            }
            15 -> {
                // Tracking stops only when the listener was present and was the last one. Removing
                // an unknown listener, or one of several, leaves tracking running.
                val holder = receiver as TrackerHolder
                val listener = argument as TrackerListener
                val tracker = holder.tracker
                synchronized(tracker.lock) {
                    if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) {
                        tracker.stopTracking()
                    }
                }
                return Unit
            }
            // After the validator checks the descriptor against the format, this maps each
            // alternative name declared on an element to that element's index.
            16 -> {
                val descriptor = receiver as ElementDescriptor
                val format = argument as JsonFormat
                val map = LinkedHashMap<String, Int>()
                JsonNamesValidator.check(descriptor, format)
                val count = descriptor.elementCount()
                for (i in 0 until count) {
                    // Only an element with exactly one such annotation contributes names. With
                    // none or several, singleOrNull gives null and the element is skipped.
                    val annotation = descriptor.elementAnnotations(i)
                        .filterIsInstance<EnumNameAnnotation>()
                        .singleOrNull()
                    if (annotation != null) {
                        val names = annotation.names()
                        if (names != null) {
                            for (name in names) {
                                val kindName = if (descriptor.kind() == DescriptorKind.ENUM) "enum value" else "property"
                                // A name may belong to only one element. For example, if element 0
                                // declares 'a' and 'b' and element 1 declares 'b', the second 'b'
                                // throws and names both elements. A name repeated in one element's
                                // own list also throws.
                                if (map.containsKey(name)) {
                                    throw DuplicateNameException(
                                        "The suggested name '" + name + "' for " + kindName + " " +
                                            descriptor.elementName(i) + " is already one of the names for " +
                                            kindName + " " + descriptor.elementName(map.getValue(name)) +
                                            " in " + descriptor)
                                }
                                map[name] = i
                            }
                        }
                    }
                }
                // Returns the shared empty map when no names were declared; otherwise it returns
                // the insertion-ordered map.
                return if (map.isEmpty()) emptyMap<String, Int>() else map
            }
            17 -> {
                val manager = receiver as WorkManagerCore
                val id = argument as UUID
                val database = manager.workDatabase
                // Rescheduling runs only after runInTransaction has returned, so the schedulers
                // see the finished transactional step.
                database.runInTransaction(WorkSpecRunnable(10, manager, id))
                WorkRescheduler.schedule(manager.configuration, database, manager.schedulers)
                return Unit
            }
            18 -> {
                val manager = receiver as WorkManagerCore
                val name = argument as String
                val database = manager.workDatabase
                // Same order as code 17, but the transactional step is keyed by a work name
                // instead of an id.
                database.runInTransaction(WorkTransactionRunnable(database, name, manager, 6))
                WorkRescheduler.schedule(manager.configuration, database, manager.schedulers)
                return Unit
            }
            else -> return (receiver as WorkDatabaseTask).invoke(argument as WorkDatabase)
        }
    }
}
