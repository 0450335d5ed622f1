/*
 * Wraps a lazily created CaptureProcessor as a CaptureController, forwarding request creation,
 * repeat mode and capture processing to it. Before forwarding a batch, processCaptures scans the
 * stream states. If any state maps to 2 while the torch state reads 1, it launches a follow-up
 * coroutine on the holder's scope, passing the processor's result once that call has returned.
 */
package app.camera3

import androidx.camera.camera2.compat.quirk.TorchIsClosedAfterImageCapturingQuirk
import app.camera.FunctionAdapter
import capture.CameraContext
import capture.CameraInfo
import capture.CaptureController
import capture.CaptureProcessor
import capture.CoroutineHolder
import capture.ProcessorRequest
import kotlinx.coroutines.launch
import quirks.QuirkRegistry
import session.SessionConfig
import stream.CameraStreamInfo
import stream.CaptureArgs
import app.tasks.TaskCoroutine

class CaptureSequencer(
    context: CameraContext,
    val config: SessionConfig,
    val scope: CoroutineHolder,
    val stateHolder: CameraInfo,
) : CaptureController {

    companion object {
        /**
         * True when the quirk registry returns an instance of the torch-closed-after-capture
         * quirk; evaluated once when the class loads.
         */
        @JvmField
        val hasTorchClosedQuirk =
            QuirkRegistry.getInstance().get(TorchIsClosedAfterImageCapturingQuirk::class.java) != null
    }

    /**
     * Both lazies run their supplier on first access and are cast on each read, to Boolean and to
     * CaptureProcessor; a supplier giving another type throws ClassCastException at that read.
     */
    val torchQuirkEnabled: Lazy<Any?> = lazy(FlagSupplier(context, 0))
    val processor: Lazy<Any?> = lazy(FunctionAdapter(this, 28))

    override fun createRequest(type: Int, sequence: Int): ProcessorRequest {
        return ProcessorRequest(processor.value as CaptureProcessor, type, sequence)
    }

    override suspend fun processCaptures(
        captures: List<CameraStreamInfo>,
        type: Int,
        args: CaptureArgs,
        sequence: Int,
        flags: Int,
        retries: Int,
    ): List<Any?> {
        var shouldLaunch = false
        if (!captures.isEmpty()) {
            val iterator = captures.iterator()
            var reachedTwo = false
            while (iterator.hasNext()) {
                val streamInfo = iterator.next()
                val quirkEnabled = torchQuirkEnabled.value as Boolean
                var streamState = streamInfo.state
                // For example, type 3 with the flag false turns every state into 4, so the launch
                // can never be triggered; otherwise states -1 and 5 become 2 and all others keep
                // their value.
                val mapped = if (type == 3 && !quirkEnabled) 4 else if (streamState == -1 || streamState == 5) 2 else -1
                if (mapped != -1) {
                    streamState = mapped
                }
                if (streamState == 2) {
                    reachedTwo = true
                    break
                }
            }
            if (reachedTwo) {
                val torch = stateHolder.torchState.value as Int?
                if (torch != null && torch == 1) {
                    shouldLaunch = true
                }
            }
        }
        val processed = (processor.value as CaptureProcessor).processCaptures(captures, type, args, sequence, flags, retries)
        if (shouldLaunch) {
            scope.coroutineScope.launch(block = TaskCoroutine(processed, this, null, 29))
        }
        return processed
    }

    override fun setRepeatMode(mode: Int) {
        (processor.value as CaptureProcessor).repeatMode = mode
    }
}
