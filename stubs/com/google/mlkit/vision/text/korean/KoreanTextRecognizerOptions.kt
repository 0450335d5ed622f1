// Stand-in for ML Kit's Korean script options: that recognizer artifact is not served.
package com.google.mlkit.vision.text.korean

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.util.concurrent.Executor

class KoreanTextRecognizerOptions private constructor() : TextRecognizerOptionsInterface {
    /**
     * This Builder offers no setExecutor, unlike ML Kit's, so getExecutor is always null.
     */
    class Builder {
        fun build(): KoreanTextRecognizerOptions = KoreanTextRecognizerOptions()
    }

    override fun getLoggingEventId(): Int = TextRecognizerOptionsInterface.LATIN_AND_KOREAN
    override fun getLoggingLanguageOption(): Int = TextRecognizerOptionsInterface.LATIN_AND_KOREAN
    override fun getConfigLabel(): String = "korean"
    override fun getLanguageHint(): String = ""
    override fun getLoggingLibraryName(): String = "play-services-mlkit-text-recognition-korean"
    override fun getLoggingLibraryNameForOptionalModule(): String = "play-services-mlkit-text-recognition-korean"
    override fun getModuleId(): String = "com.google.android.gms.vision.ocr.korean"
    override fun getExecutor(): Executor? = null
    override fun getIsThickClient(): Boolean = false
}
