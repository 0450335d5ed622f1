/*
 * Answers the text recognizer's method channel: starts recognition of an image with the recognizer
 * kept under the call's id (made for the call's script on first use), and closes that recognizer.
 */
package app.mlkit

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * Each recognizer stays in instances from its first start call until a close call with the same
 * id, so repeated images for one id reuse a single recognizer.
 */
class TextRecognizerHandler(private val context: Context) : MethodChannel.MethodCallHandler {
  /**
   * Keyed by the call's id. A start call without an id is stored under "", so all such calls share
   * one recognizer.
   */
  private val instances = HashMap<String, TextRecognizer>()

  init {
    // ML Kit's own start-up provider does this in a Gradle build, whose manifest merge this lacks.
    MlKitContext.initializeIfNeeded(context)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "vision#startTextRecognizer" -> handleDetection(call, result)
      "vision#closeTextRecognizer" -> {
        // An unknown id gives null from remove, so nothing is closed, yet the call still replies
        // with success.
        instances.remove(call.argument<String>("id"))?.close()
        result.success(null)
      }
      else -> result.notImplemented()
    }
  }

  private fun handleDetection(call: MethodCall, result: MethodChannel.Result) {
    // Exceptions thrown while building the image, such as a failed cast of a missing field or an
    // unreadable file, become an InputImageConverterError carrying the exception text.
    val inputImage = try {
      inputImage(call.argument<Map<String, Any?>>("imageData"))
    } catch (e: Exception) {
      result.error("InputImageConverterError", e.toString(), null)
      return
    }
    // Null means imageData was absent or its type was neither "file" nor "bytes".
    if (inputImage == null) {
      result.error("InputImageConverterError", "Invalid Input Image", null)
      return
    }
    val id = call.argument<String>("id") ?: ""
    var recognizer = instances[id]
    if (recognizer == null) {
      // 0 latin, 1 chinese, 2 devanagari, 3 japanese, 4 korean
      val script = call.argument<Number>("script")?.toInt() ?: 0
      val options: TextRecognizerOptionsInterface = when (script) {
        0 -> TextRecognizerOptions.DEFAULT_OPTIONS
        1 -> ChineseTextRecognizerOptions.Builder().build()
        2 -> DevanagariTextRecognizerOptions.Builder().build()
        3 -> JapaneseTextRecognizerOptions.Builder().build()
        4 -> KoreanTextRecognizerOptions.Builder().build()
        else -> {
          // Nothing is stored for an invalid script, so a later call with the same id can still
          // create a recognizer.
          result.error("TextRecognizerError", "Invalid script: $script", null)
          return
        }
      }
      recognizer = TextRecognition.getClient(options)
      instances[id] = recognizer
    }
    // The reply comes later from one of the task listeners, never from this method directly.
    recognizer.process(inputImage)
      .addOnSuccessListener { text -> result.success(textToMap(text)) }
      .addOnFailureListener { e -> result.error("TextRecognizerError", e.toString(), null) }
  }

  /** A "file" image by its path, or "bytes" with their metadata; null for anything else. */
  private fun inputImage(imageData: Map<String, Any?>?): InputImage? {
    return when (imageData?.get("type")) {
      "file" -> InputImage.fromFilePath(context, Uri.fromFile(File(imageData["path"] as String)))
      "bytes" -> {
        // The "bytes" case needs all four metadata values and the bytes. A missing one fails its
        // cast and is reported by the catch in handleDetection.
        val metadata = imageData["metadata"] as Map<*, *>
        InputImage.fromByteArray(
          imageData["bytes"] as ByteArray,
          (metadata["width"] as Number).toInt(),
          (metadata["height"] as Number).toInt(),
          (metadata["rotation"] as Number).toInt(),
          (metadata["image_format"] as Number).toInt())
      }
      else -> null
    }
  }

  /**
   * Builds nested maps: the whole text, then blocks holding lines, and lines holding elements.
   * Each level's children list is put in first, and addData then fills in the shared fields.
   */
  private fun textToMap(text: Text): Map<String, Any?> {
    val blocks = text.textBlocks.map { block ->
      val lines = block.lines.map { line ->
        val elements = line.elements.map { element ->
          addData(HashMap(), element.text, element.boundingBox, element.cornerPoints, element.recognizedLanguage)
        }
        addData(hashMapOf("elements" to elements), line.text, line.boundingBox, line.cornerPoints, line.recognizedLanguage)
      }
      addData(hashMapOf("lines" to lines), block.text, block.boundingBox, block.cornerPoints, block.recognizedLanguage)
    }
    return hashMapOf("text" to text.text, "blocks" to blocks)
  }

  /**
   * "rect" is left out when the box is null. "points" and "recognizedLanguages" are always
   * present, as empty lists when there is no value. For example, a language of "en" gives ["en"]
   * and null gives [].
   */
  private fun addData(
    to: HashMap<String, Any?>, text: String, rect: Rect?, points: Array<Point>?, language: String?
  ): HashMap<String, Any?> {
    to["text"] = text
    if (rect != null) {
      to["rect"] = hashMapOf("left" to rect.left, "top" to rect.top, "right" to rect.right, "bottom" to rect.bottom)
    }
    to["points"] = points.orEmpty().map { hashMapOf("x" to it.x, "y" to it.y) }
    to["recognizedLanguages"] = listOfNotNull(language)
    return to
  }
}
