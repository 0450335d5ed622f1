package garrimex.host

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.cybelor.ai_help.bridge.GarriMexConversationRequest
import com.cybelor.ai_help.bridge.GarriMexHostApi
import net.garrimex.init.GarriMexSupport

/**
 * The help centre host API. Initialisation waits for the SDK's INITIALIZATION event, at most
 * [timeoutMs]; a conversation is opened only after initialisation. Runs on the main thread.
 */
class GarriMexHostImpl(private val context: Context) : GarriMexHostApi {
    val timeoutMs = 15_000L
    /** "code: message" of the last failed initialisation, null after a successful one. */
    var lastInitError: String? = null
        private set
    val initStateMachine = InitStateMachine()
    private val mainHandler = Handler(Looper.getMainLooper())
    /** Start time of the current attempt; events of other attempts are dropped. */
    private var initStartedAt = -1L

    override fun initialize(callback: (Result<Boolean>) -> Unit) {
        initStateMachine.runAfterInit(null) { callback(Result.success(it)) }
        if (!initStateMachine.begin()) return
        val startedAt = SystemClock.elapsedRealtime()
        initStartedAt = startedAt
        mainHandler.postDelayed({
            onInitializationEvent(startedAt, "garrimex_init_timeout", "no INITIALIZATION event within 15000ms", false)
        }, timeoutMs)
        GarriMexSupport.init(context) { success, message ->
            mainHandler.post {
                onInitializationEvent(startedAt, if (success) "ok" else "garrimex_init_failed", message, success)
            }
        }
    }

    fun onInitializationEvent(timeMs: Long, code: String, message: String, success: Boolean) {
        if (timeMs != initStartedAt || initStateMachine.state != InitStateMachine.State.INITIALIZING) return
        lastInitError = if (success) null else "$code: $message"
        Log.i("GarriMexHost", "initialization after ${SystemClock.elapsedRealtime() - timeMs}ms: $code $message")
        initStateMachine.finish(success)
    }

    override fun showConversation(request: GarriMexConversationRequest, callback: (Result<Boolean>) -> Unit) {
        initStateMachine.runAfterInit(
            request.language,
            ShowConversationCallback(this, request, callback, timeoutMs, lastInitError),
        )
    }

    override fun logout(callback: (Result<Unit>) -> Unit) {
        GarriMexSupport.logout()
        callback(Result.success(Unit))
    }
}
