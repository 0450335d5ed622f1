// Stand-in for ML Kit's Japanese script options: that recognizer artifact is not served.
package com.google.mlkit.vision.text.japanese

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.util.concurrent.Executor

class JapaneseTextRecognizerOptions private constructor() : TextRecognizerOptionsInterface {
    /**
     * This Builder offers no setExecutor, unlike ML Kit's, so getExecutor is always null.
     */
    class Builder {
        fun build(): JapaneseTextRecognizerOptions = JapaneseTextRecognizerOptions()
    }

    override fun getLoggingEventId(): Int = TextRecognizerOptionsInterface.LATIN_AND_JAPANESE
    override fun getLoggingLanguageOption(): Int = TextRecognizerOptionsInterface.LATIN_AND_JAPANESE
    override fun getConfigLabel(): String = "japanese"
    override fun getLanguageHint(): String = ""
    override fun getLoggingLibraryName(): String = "play-services-mlkit-text-recognition-japanese"
    override fun getLoggingLibraryNameForOptionalModule(): String = "play-services-mlkit-text-recognition-japanese"
    override fun getModuleId(): String = "com.google.android.gms.vision.ocr.japanese"
    override fun getExecutor(): Executor? = null
    override fun getIsThickClient(): Boolean = false
}
