// Stand-in for ML Kit's Devanagari script options: that recognizer artifact is not served.
package com.google.mlkit.vision.text.devanagari

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.util.concurrent.Executor

class DevanagariTextRecognizerOptions private constructor() : TextRecognizerOptionsInterface {
    /**
     * This Builder offers no setExecutor, unlike ML Kit's, so getExecutor is always null.
     */
    class Builder {
        fun build(): DevanagariTextRecognizerOptions = DevanagariTextRecognizerOptions()
    }

    override fun getLoggingEventId(): Int = TextRecognizerOptionsInterface.LATIN_AND_DEVANAGARI
    override fun getLoggingLanguageOption(): Int = TextRecognizerOptionsInterface.LATIN_AND_DEVANAGARI
    override fun getConfigLabel(): String = "devanagari"
    override fun getLanguageHint(): String = ""
    override fun getLoggingLibraryName(): String = "play-services-mlkit-text-recognition-devanagari"
    override fun getLoggingLibraryNameForOptionalModule(): String = "play-services-mlkit-text-recognition-devanagari"
    override fun getModuleId(): String = "com.google.android.gms.vision.ocr.devanagari"
    override fun getExecutor(): Executor? = null
    override fun getIsThickClient(): Boolean = false
}
