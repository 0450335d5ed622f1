/*
 * Drives the native logger end to end through its Dart method channel. A configure call points it
 * at a folder, caps the file count and turns on file output, and a logBatch call then sends two
 * items. The test polls the day's file until the line appears, then checks the line's format,
 * which old dated files remain, and that an unhandled method answers not implemented.
 */
package belnerio

import host.DartHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BelneRioTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun configureThenLogBatchWritesTheDaysFileAndKeepsMaxFiles() {
        val dir = tmp.newFolder("logs")
        for (day in listOf("2020_01_01", "2020_01_02", "2020_01_03")) File(dir, "$day.log").writeText("old\n")
        File(dir, "notes.txt").writeText("kept")
        val dart = DartHost.launch()
        val channel = "cream/native_logger"
        dart.call(channel, "configure", mapOf("logDir" to dir.path, "maxFilesCount" to 2, "enableFile" to true))
        dart.call(channel, "logBatch", mapOf("items" to listOf(
            mapOf("l" to 2, "t" to "Pay", "m" to "paid", "f" to true),
            mapOf("m" to "console only"))))
        val today = File(dir, SimpleDateFormat("yyyy_MM_dd", Locale.US).format(Date()) + ".log")
        val end = System.currentTimeMillis() + 5000
        // Writing happens off the calling thread, so the file is polled every 10 ms for up to five
        // seconds instead of being read once.
        while (!today.readTextOrEmpty().contains("paid") && System.currentTimeMillis() < end) Thread.sleep(10)
        val lines = today.readText().lines().filter { it.isNotEmpty() }
        // Only the item with "f" set to true reaches the file; the "console only" item has no file
        // flag.
        assertEquals(1, lines.size)
        assertTrue(lines[0], lines[0].matches(Regex("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[Pay] paid")))
        // With maxFilesCount 2, today's file and the newest old day are kept, and 2020_01_01 and
        // 2020_01_02 are deleted; notes.txt is not a dated .log file and is left alone.
        assertEquals(setOf("2020_01_03.log", "notes.txt", today.name), dir.list()!!.toSet())
        assertSame(DartHost.NOT_IMPLEMENTED, dart.call(channel, "flush", null))
    }

    private fun File.readTextOrEmpty() = if (exists()) readText() else ""
}
