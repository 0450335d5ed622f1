package p3

/**
 * Answers a pigeon callback with a kotlin.Result: Java source cannot build a Result, so the Java
 * bridge classes call these.
 */
object HashCombiner {
    @JvmStatic
    fun replySuccess(value: Any?, callback: (Result<Any?>) -> Unit) {
        callback(Result.success(value))
    }

    @JvmStatic
    fun replyFailure(error: Throwable, callback: (Result<Any?>) -> Unit) {
        callback(Result.failure(error))
    }
}
