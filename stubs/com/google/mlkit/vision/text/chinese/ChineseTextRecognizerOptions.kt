// Stand-in for ML Kit's Chinese script options: that recognizer artifact is not served.
package com.google.mlkit.vision.text.chinese

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.util.concurrent.Executor

class ChineseTextRecognizerOptions private constructor() : TextRecognizerOptionsInterface {
    /**
     * This Builder offers no setExecutor, unlike ML Kit's, so getExecutor is always null.
     */
    class Builder {
        fun build(): ChineseTextRecognizerOptions = ChineseTextRecognizerOptions()
    }

    override fun getLoggingEventId(): Int = TextRecognizerOptionsInterface.LATIN_AND_CHINESE
    override fun getLoggingLanguageOption(): Int = TextRecognizerOptionsInterface.LATIN_AND_CHINESE
    override fun getConfigLabel(): String = "chinese"
    override fun getLanguageHint(): String = ""
    override fun getLoggingLibraryName(): String = "play-services-mlkit-text-recognition-chinese"
    override fun getLoggingLibraryNameForOptionalModule(): String = "play-services-mlkit-text-recognition-chinese"
    override fun getModuleId(): String = "com.google.android.gms.vision.ocr.chinese"
    override fun getExecutor(): Executor? = null
    override fun getIsThickClient(): Boolean = false
}
