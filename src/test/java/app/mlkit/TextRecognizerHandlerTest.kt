/*
 * Robolectric test that drives the text recognizer channel end to end through DartHost. It swaps
 * TextRecognition.engine for a lambda that always reads "HI" with fixed geometry, then calls start
 * on a blank PNG file. It checks how the result map carries the text, rect, corner points and
 * languages, that close answers null, and that an unknown method answers DartHost.NOT_IMPLEMENTED.
 */
package app.mlkit

import android.graphics.Point
import android.graphics.Rect
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import host.DartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class TextRecognizerHandlerTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Kept so restore can put the real engine back after each test; otherwise the fake would leak
     * into later tests.
     */
    private val engine = TextRecognition.engine

    @After
    fun restore() {
        TextRecognition.engine = engine
    }

    @Test
    fun startAnswersTheRecognizedTextOfAnImageFileAndCloseAnswersNull() {
        val file = tmp.newFile("card.png")
        // A real blank 64x32 PNG so the file path in imageData loads as an image; its pixels don't
        // matter because the fake engine ignores both arguments.
        ImageIO.write(BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", file)
        // An engine that reads "HI" at one place (no recognizer runs on this host).
        TextRecognition.engine = { _, _ ->
            val rect = Rect(2, 3, 40, 20)
            val corners = listOf(Point(2, 3), Point(40, 3), Point(40, 20), Point(2, 20))
            val element = Text.Element("HI", rect, corners, "en", null, 0f, 0.9f, emptyList<Any>())
            val line = Text.Line("HI", rect, corners, "en", null, listOf(element), 0f, 0.9f)
            Text("HI", listOf(Text.TextBlock("HI", rect, corners, "en", null, listOf(line))))
        }
        val dart = DartHost.launch()
        val channel = "google_mlkit_text_recognizer"
        val result = dart.call(channel, "vision#startTextRecognizer",
            mapOf("id" to "r1", "script" to 0, "imageData" to mapOf("type" to "file", "path" to file.path))) as Map<*, *>
        assertEquals("HI", result["text"])
        val block = (result["blocks"] as List<*>).single() as Map<*, *>
        val element = (((block["lines"] as List<*>).single() as Map<*, *>)["elements"] as List<*>).single() as Map<*, *>
        // Rect(2, 3, 40, 20) comes out flattened as left/top/right/bottom, and index 2 of points
        // is the third corner, (40, 20).
        assertEquals(mapOf("left" to 2, "top" to 3, "right" to 40, "bottom" to 20), element["rect"])
        assertEquals(mapOf("x" to 40, "y" to 20), (element["points"] as List<*>)[2])
        assertEquals(listOf("en"), block["recognizedLanguages"])
        assertNull(dart.call(channel, "vision#closeTextRecognizer", mapOf("id" to "r1")))
        assertEquals(DartHost.NOT_IMPLEMENTED, dart.call(channel, "vision#other", null))
    }
}
