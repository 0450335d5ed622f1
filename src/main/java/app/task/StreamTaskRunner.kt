package app.task

import android.util.Log
import app.camera.control.MonitorTask
import java.io.InputStream
import java.io.OutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs a task by copying streams on the IO dispatcher while a monitor coroutine watches it.
 *
 * Both coroutines are launched in the caller's scope and share one result. When the run ends,
 * normally or by an exception, both jobs are cancelled and joined before returning.
 *
 * @property task The task being executed.
 * @property callback Callback that receives errors.
 * @property input Stream providing the data to copy.
 * @property buffer Shared buffer for byte copying.
 * @property resultRef Holder shared with the stream copier.
 * @property output Stream receiving the copied data.
 * @property maxBytes Byte limit handed to the stream copier.
 */
class StreamTaskRunner(
    private val task: TaskRecord,
    private val callback: TaskListener,
    private val input: InputStream,
    private val buffer: ByteArray,
    private val resultRef: Ref.ObjectRef<Any?>,
    private val output: OutputStream,
    private val maxBytes: Long
) {
    /**
     * Execute the task, returning the value that completes the shared result,
     * or [TaskOutcome.failed] if an exception occurs.
     */
    suspend fun run(scope: CoroutineScope): Any? {
        val result = CompletableDeferred<Any?>()
        // Nullable so the finally block skips any job that was never launched because an earlier
        // step threw.
        var copyJob: Job? = null
        var monitorJob: Job? = null
        try {
            // Blocking stream reads and writes run on the IO dispatcher. The monitor below keeps
            // the scope's own dispatcher.
            copyJob = scope.launch(Dispatchers.IO) {
                StreamCopier(
                    input,
                    buffer,
                    result,
                    resultRef,
                    output,
                    callback,
                    task,
                    maxBytes
                ).copy()
            }
            monitorJob = scope.launch {
                MonitorTask(callback, task, result).run()
            }
            // Suspends until the shared deferred is completed. CompletableDeferred keeps only the
            // first completion and ignores later ones.
            return result.await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.i("TaskRunner", "Exception for taskId ${task.taskId}: $e")
            callback.onError(e)
            return TaskOutcome.failed
        } finally {
            // Runs on success too, so neither coroutine outlives this call. Each join waits for
            // its job to finish.
            copyJob?.cancel()
            monitorJob?.cancel()
            copyJob?.join()
            monitorJob?.join()
        }
    }
}
