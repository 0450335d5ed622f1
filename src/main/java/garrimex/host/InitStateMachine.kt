package garrimex.host

import net.garrimex.init.GarriMexSupport

/**
 * Initialisation state of the help centre SDK. Requests made before it is ready wait for the
 * outcome of the next initialisation; those waiting when it fails get false.
 */
class InitStateMachine {
    enum class State { IDLE, INITIALIZING, READY, FAILED }

    var state = State.IDLE
        private set
    private val waiting = mutableListOf<Pair<String?, (Boolean) -> Unit>>()

    /** Runs [action] after initialisation (at once when ready), with [language] applied first. */
    fun runAfterInit(language: String?, action: (Boolean) -> Unit) {
        if (state == State.READY) {
            run(language, action, true)
        } else {
            waiting += language to action
        }
    }

    /** Starts an attempt; false while one runs or after one succeeded. */
    fun begin(): Boolean {
        if (state == State.INITIALIZING || state == State.READY) return false
        state = State.INITIALIZING
        return true
    }

    fun finish(success: Boolean) {
        state = if (success) State.READY else State.FAILED
        val actions = waiting.toList()
        waiting.clear()
        for ((language, action) in actions) {
            run(language, action, success)
        }
    }

    private fun run(language: String?, action: (Boolean) -> Unit, success: Boolean) {
        // The SDK takes a language only once initialised.
        if (success && language != null) GarriMexSupport.updateLanguage(language)
        action(success)
    }
}
