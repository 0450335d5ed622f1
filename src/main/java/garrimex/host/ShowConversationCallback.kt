package garrimex.host

import android.util.Log
import com.cybelor.ai_help.bridge.GarriMexConversationRequest
import net.garrimex.init.GarriMexSupport

/**
 * Opens the conversation of [request] once initialisation has finished and answers whether it
 * did. [timeoutMs] and [initError] are the host's values when the request was made.
 */
class ShowConversationCallback(
    private val host: GarriMexHostImpl,
    private val request: GarriMexConversationRequest,
    private val callback: (Result<Boolean>) -> Unit,
    private val timeoutMs: Long,
    private val initError: String?,
) : (Boolean) -> Unit {
    override fun invoke(initialized: Boolean) {
        if (!initialized) {
            Log.w("GarriMexHost", "showConversation: not initialized (timeout ${timeoutMs}ms): ${host.lastInitError ?: initError}")
            callback(Result.success(false))
            return
        }
        GarriMexSupport.login(request.uid, request.name)
        callback(Result.success(GarriMexSupport.showConversation()))
    }
}
