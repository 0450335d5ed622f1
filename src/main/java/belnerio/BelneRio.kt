/*
 * Receives log batches from Dart over the "cream/native_logger" method channel and writes them to
 * one log file per day under a configurable directory. Every file operation runs on a
 * single-thread executor, so rotation, cleanup, batch writes and the final close run one at a time
 * in queue order and share writer and currentDay without further locking. No file is opened until
 * "configure" supplies a non-empty directory. Channel replies are sent as soon as work is queued,
 * not when it finishes.
 */
package belnerio

import app.dispatch.DispatchTask
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.math.max

class BelneRio: FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel

    private var logDir: File? = null
    /**
     * Upper bound on kept log files; configure clamps it so 0 or a negative count becomes 1, and a
     * missing argument gives 3.
     */
    private var maxFiles = 3
    // Read by the batch writer, DispatchTask kind 17, as are writer, timeFormat and rotateWriter.
    internal var fileEnabled = true

    private var currentDay: String? = null
    internal var writer: BufferedWriter? = null

    private val ioExecutor = Executors.newSingleThreadExecutor()

    private val dayFormat = SimpleDateFormat("yyyy_MM_dd", Locale.US)
    internal val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)


    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "cream/native_logger")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Closing is queued rather than done here so it runs after any batch already waiting;
        // shutdown then lets queued tasks finish but accepts no new ones.
        ioExecutor.execute {
            try { writer?.flush() } catch (_: Throwable) {}
            try { writer?.close() } catch (_: Throwable) {}
            writer = null
            currentDay = null
        }
        ioExecutor.shutdown()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "configure" -> {
                val dirPath = call.argument<String>("logDir") ?: ""
                maxFiles = max(
                    1,
                    call.argument<Int>("maxFilesCount") ?: 3,
                )
                fileEnabled = call.argument<Boolean>("enableFile") ?: true
                // an empty path keeps the previously configured directory
                if (dirPath.isNotEmpty()) logDir = File(dirPath)

                /* manage file */
                ioExecutor.execute {
                    // Each step has its own catch, so a failed rotation still lets old files be
                    // deleted, and failures are dropped rather than reported to Dart.
                    try { rotateWriter(Date()) } catch (_: Throwable) {}
                    try { deleteOldFiles() } catch (_: Throwable) {}
                }
                result.success(null)
            }
            "logBatch" -> {
                val rawItems = (call.argument<List<*>>("items") ?: emptyList<Any>())
                ioExecutor.execute {
                    writeBatchNow(rawItems)
                }
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Opens a writer on "<yyyy_MM_dd>.log" in logDir when the formatted day differs from the open
     * one or no writer exists, closing the previous writer first; with logDir unset it does
     * nothing. The stream appends, so reopening the same day's file keeps its earlier lines.
     */
    internal fun rotateWriter(now: Date) {
        logDir?.let { dir ->
            if (!dir.exists()) dir.mkdirs()
            val dayName = dayFormat.format(now)
            if (dayName != currentDay || writer == null) {
                try { writer?.flush() } catch (_: Throwable) {}
                try { writer?.close() } catch (_: Throwable) {}
                writer = null
                currentDay = null

                currentDay = dayName
                val f = File(dir, "$dayName.log")
                writer = BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(f, true),
                        Charsets.UTF_8,
                    )
                )
            }
        }
    }

    // The batch writing is DispatchTask kind 17.
    private fun writeBatchNow(items: List<*>) {
        DispatchTask(17, items, this).run()
    }

    private fun deleteOldFiles() {
        logDir?.let { dir ->
            val files = dir.listFiles(LogFileFilter())?.toList()
            // A null listing or a count within the limit returns from deleteOldFiles itself, since
            // let is inline.
            if (files == null || files.size <= maxFiles) return
            // Sorts matching files with LogFileComparator and deletes the first size minus
            // maxFiles of them; with 5 files and maxFiles 3, the first 2 in that order are
            // deleted.
            files.sortedWith(LogFileComparator())
                .take(files.size - maxFiles)
                .forEach { runCatching { it.delete() } }
        }
    }
}
