/*
 * Tracks the completer for the latest options pushed to a capture session and completes it when a
 * capture result carries its tag. updateOptions builds options, tags them with the new completer's
 * hash code and applies them; clearPending, driven by capture results, compares that tag with the
 * current completer. Without a session, the new completer is parked as previousCompleter and
 * completed along with the next matched request.
 */
package camera

import app.camera.CaptureInfo
import config.Config
import config.PendingClearer
import core.CameraException
import deferred.Completer
import futures.Futures
import options.Camera2Options
import options.CaptureSession
import options.OptionsBuilder
import tags.Camera2Value

internal class CameraControlSession() : PendingClearer {
    /**
     * configLock guards only building from optionsBuilder; sessionLock guards both completer
     * fields and applyOptions, so a result cannot be matched between replacing currentCompleter
     * and applying its tag.
     */
    private val configLock = Any()
    private val sessionLock = Any()

    /** the current completer of any running async task */
    private var currentCompleter: Completer<Void?>? = null

    /** The previous completer of any running async task. make sure only a latest completer can be
     * used by the camera. */
    private var previousCompleter: Completer<Void?>? = null

    var optionsBuilder = OptionsBuilder()

    fun updateOptions(
        session: CaptureSession?,
        cancelPrevious: Boolean
    ): Completer<Void?> {
        val newFuture = Completer<Void?>()

        val options = synchronized(configLock) {
            return@synchronized optionsBuilder.build()
        }

        synchronized(sessionLock) {
            if (session == null) {
                // Only one completer waits for a session at a time: a newer session-less update
                // fails the one parked before it.
                previousCompleter?.setException(CameraException(
                    "Camera2CameraControl was updated with new options."
                ))
                previousCompleter = newFuture
                return newFuture
            }

            val oldFuture = currentCompleter
            // With cancelPrevious the in-flight completer fails; otherwise the new and old
            // completers are both handed to Futures.propagate before the new one takes its place.
            if (cancelPrevious && oldFuture != null) {
                oldFuture.setException(CameraException(
                    "Camera2CameraControl was updated with new options."
                ))
            } else if (!cancelPrevious && oldFuture != null) {
                Futures.propagate(newFuture, oldFuture)
            }

            currentCompleter = newFuture

            val completerID = newFuture.hashCode()
            val tagBundle = mapOf("Camera2CameraControl.tag" to completerID)

            session.applyOptions(options, tagBundle)
        }
        return newFuture
    }

    override fun clearPending(
        config: Config, timestamp: Long, info: CaptureInfo
    ) {
        synchronized(sessionLock) {
            val completer = currentCompleter ?: return
            val completerID = completer.hashCode()

            // listen to any response and try to clean our future after response from CaptureSession
            @Suppress("UNCHECKED_CAST")
            val mID = config.retrieveOption(
                Camera2Options.OPTION,
                Camera2Value.optionBundle
            ) as Camera2Value

            val responseID = mID.map["Camera2CameraControl.tag"]
            // A result tagged for an older completer does not match and is ignored; only the
            // current completer, and with it any parked one, completes.
            if (responseID == completerID) {
                // complete and clear former states. it's fine to leave the irrelevant completer
                completer.complete(null)
                currentCompleter = null

                if (previousCompleter != null) {
                    previousCompleter?.complete(null)
                    previousCompleter = null
                }
            }
        }
    }
}
