// Stand-in for ML Kit's TextRecognition (it replaces the served class): its recognizer runs native code this JVM host lacks.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.Image
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.interfaces.Detector
import java.nio.ByteBuffer

object TextRecognition {
    /** The recognition engine. None runs on this host, so by default no text is found. */
    @JvmStatic
    var engine: (InputImage, TextRecognizerOptionsInterface) -> Text = { _, _ -> Text("", emptyList<Any>()) }

    @JvmStatic
    fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer = Recognizer(options)

    private class Recognizer(private val options: TextRecognizerOptionsInterface) : TextRecognizer {
        private var closed = false

        override fun process(image: InputImage): Task<Text> {
            if (closed) return Tasks.forException(IllegalStateException("This detector is already closed!"))
            // The engine runs on the caller's thread and the task comes back complete, whereas ML
            // Kit recognizes on a background executor.
            return Tasks.forResult(engine(image, options))
        }

        // MlImage input always fails here; ML Kit accepts it.
        override fun process(image: MlImage): Task<Text> =
            Tasks.forException(UnsupportedOperationException("MlImage input"))

        override fun process(bitmap: Bitmap, rotation: Int): Task<Text> =
            process(InputImage.fromBitmap(bitmap, rotation))

        override fun process(image: Image, rotation: Int): Task<Text> =
            process(InputImage.fromMediaImage(image, rotation))

        override fun process(image: Image, rotation: Int, matrix: Matrix): Task<Text> =
            process(InputImage.fromMediaImage(image, rotation, matrix))

        override fun process(buffer: ByteBuffer, width: Int, height: Int, rotation: Int, format: Int): Task<Text> =
            process(InputImage.fromByteBuffer(buffer, width, height, rotation, format))

        override fun getDetectorType(): Int = Detector.TYPE_TEXT_RECOGNITION

        override fun getOptionalFeatures(): Array<Feature> = emptyArray()

        override fun close() {
            closed = true
        }
    }
}
