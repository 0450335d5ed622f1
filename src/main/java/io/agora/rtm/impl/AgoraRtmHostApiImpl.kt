/*
 * Implements the Dart-facing RTM host API on Android by driving an Agora RtmClient and its call
 * manager, with most work run on one single-thread executor. Each public method queues its work on
 * that executor and calls the SDK. When the SDK reports back, the handler returns to the executor
 * and then posts a Boolean success Result to the main thread, so failures arrive as false rather
 * than as failed Results. A lock-guarded lifecycle state and generation counter tie every session
 * snapshot, SDK completion and listener event to one initialize cycle, so work that outlives a
 * release reports false or is dropped. SDK listener events update the pending invitation state and
 * are forwarded to Dart through the callback API.
 */
package io.agora.rtm.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.agora.rtm.ErrorInfo
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmMessage
import io.agora.rtm.bridge.AgoraRtmHostApi
import io.agora.rtm.bridge.RtmCallEventHandler
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/**
 * Login, invitations and logout succeed only after initialize has answered true, because each of
 * them first checks for an initialized session and reports false without one. release can be
 * called in any state, and once it has finished, initialize starts a fresh generation.
 */
class AgoraRtmHostApiImpl(
    private val context: Context,
    private val callbackApi: RtmCallEventHandler,
) : AgoraRtmHostApi {
    /**
     * Holds the client together with the generation it was published under, read in one locked
     * step so later isActive checks can tell whether this client has since been released or
     * replaced.
     */
    private data class RtmSession(val generation: Long, val client: RtmClient)

    /** Main-thread dispatcher for all Dart API and event callbacks. */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Background dispatcher for Rtm SDK work. */
    private var rtmExecutor = Executors.newSingleThreadExecutor()
    /**
     * Guards lifecycleState, generation, both callback lists and the publication of rtmClient;
     * drained callbacks are copied out and completed only after the lock is left.
     */
    private val lifecycleLock = Any()
    /**
     * Incremented when initialize starts a cycle and on every release call. Example: initialize
     * makes it 1 and release makes it 2, so a login success carrying generation 1 then reports
     * false.
     */
    private var generation = 0L
    /**
     * UNINITIALIZED or RELEASED go to INITIALIZING, then to INITIALIZED, or back to UNINITIALIZED
     * on failure; UNINITIALIZED, INITIALIZING and INITIALIZED go to RELEASING on release, then to
     * RELEASED.
     */
    private var lifecycleState = RtmLifecycleState.UNINITIALIZED
    /**
     * Callers waiting on an in-flight initialize. They are emptied by publishClient with true, by
     * completeInitialization with its result, or by release with false.
     */
    private val initializeCallbacks = mutableListOf<(Result<Boolean>) -> Unit>()
    /**
     * Callers waiting on an in-flight release, all completed together by completeRelease.
     */
    private val releaseCallbacks = mutableListOf<(Result<Boolean>) -> Unit>()

    /** Native Agora Rtm client, owned and accessed only on [rtmExecutor] after initialization. */
    private var rtmClient: RtmClient? = null
    /**
     * Set on successful login and cleared on logout, on a token-error login failure and on
     * release. A repeat login with the same id skips the SDK, and incoming invitation content
     * receives this value as toUid.
     */
    private var loggedUid = ""

    /** Pending locally-created invitation, owned and accessed only on [rtmExecutor]. */
    private var localInvitation: LocalInvitation? = null

    /**
     * Incoming invitations waiting for Dart to accept or reject, owned and accessed only on
     * [rtmExecutor].
     */
    private val remoteInvitations = mutableListOf<RemoteInvitation>()

    /**
     * Returns a session only in INITIALIZED with a client present; every caller turns the null
     * case into a false result.
     */
    private fun activeSession(): RtmSession? = synchronized(lifecycleLock) {
        if (lifecycleState == RtmLifecycleState.INITIALIZED) {
            rtmClient?.let { RtmSession(generation, it) }
        } else {
            null
        }
    }

    /**
     * Both outcomes hop back onto the executor, so the result is ordered with other executor work.
     * Success reports true only if the session's generation is still active, and a rejected hop
     * after shutdown reports false.
     */
    private fun callbackFor(session: RtmSession, callback: (Result<Boolean>) -> Unit): ResultCallback<Void> {
        return object : ResultCallback<Void> {
            override fun onSuccess(responseInfo: Void?) {
                submit(onRejected = { complete(callback, false) }) {
                    complete(callback, isActive(session.generation))
                }
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                submit(onRejected = { complete(callback, false) }) {
                    complete(callback, false)
                }
            }
        }
    }

    /**
     * Creates a local invitation and sends it to the peer.
     *
     * The stored local invitation is what lets the caller cancel the pending outbound call before
     * the peer responds.
     */
    private fun sendCallInviteTask(
        callback: (Result<Boolean>) -> Unit,
        peerId: String,
        channelId: String,
        content: String,
    ) {
        // Runs on the executor. A missing session or call manager, or a failure while building the
        // invitation, reports false without contacting the peer.
        val session = activeSession()
        val rtmCallManager = session?.client?.rtmCallManager
        if (session == null || rtmCallManager == null) {
            complete(callback, false)
            return
        }

        // runCatching turns an exception from creating or filling in the invitation into null.
        val outgoingInvitation = runCatching {
            rtmCallManager.createLocalInvitation(peerId).apply {
                this.channelId = channelId
                this.content = content
            }
        }.getOrNull()
        if (outgoingInvitation == null) {
            complete(callback, false)
            return
        }

        rtmCallManager.sendLocalInvitation(outgoingInvitation, object : ResultCallback<Void> {
            override fun onSuccess(responseInfo: Void?) {
                submit(onRejected = { complete(callback, false) }) {
                    // The invitation is stored only while the sending session is current, so an
                    // invitation sent before a release is not stored after it.
                    if (!isActive(session.generation)) {
                        complete(callback, false)
                        return@submit
                    }
                    localInvitation = outgoingInvitation
                    complete(callback, true)
                }
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                submit(onRejected = { complete(callback, false) }) {
                    complete(callback, false)
                }
            }
        })
    }

    /**
     * Cancels whatever outbound invitation is stored, which is null when none was sent or it
     * already ended. A successful cancel does not clear the field here; the listener's canceled
     * event does.
     */
    private fun cancelCallInviteTask(callback: (Result<Boolean>) -> Unit) {
        val session = activeSession()
        val rtmCallManager = session?.client?.rtmCallManager
        if (session == null || rtmCallManager == null) {
            complete(callback, false)
            return
        }

        rtmCallManager.cancelLocalInvitation(localInvitation, object : ResultCallback<Void?> {
            override fun onSuccess(responseInfo: Void?) {
                submit(onRejected = { complete(callback, false) }) {
                    if (!isActive(session.generation)) {
                        complete(callback, false)
                        return@submit
                    }
                    complete(callback, true)
                }
            }

            override fun onFailure(errorInfo: ErrorInfo?) {
                submit(onRejected = { complete(callback, false) }) {
                    complete(callback, false)
                }
            }
        })
    }

    /**
     * Completes [callback] on the main thread.
     */
    private fun complete(callback: (Result<Boolean>) -> Unit, value: Boolean) {
        // Always posts, even when already on the main thread, so the Dart callback runs after the
        // current work; the Result is always a success holding the Boolean.
        mainHandler.post { callback(Result.success(value)) }
    }

    /**
     * Does nothing once a release has moved the state or generation on, because release has
     * already failed these callers. Otherwise false returns the state to UNINITIALIZED so
     * initialize can be retried.
     */
    private fun completeInitialization(initializingGeneration: Long, value: Boolean) {
        val callbacks = synchronized(lifecycleLock) {
            if (
                lifecycleState != RtmLifecycleState.INITIALIZING ||
                generation != initializingGeneration
            ) {
                return
            }
            lifecycleState = if (value) {
                RtmLifecycleState.INITIALIZED
            } else {
                RtmLifecycleState.UNINITIALIZED
            }
            initializeCallbacks.toList().also { initializeCallbacks.clear() }
        }
        for (callback in callbacks) {
            complete(callback, value)
        }
    }

    /**
     * Sets RELEASED even when the release failed or the executor rejected the task, so a later
     * initialize can create a new executor and start a new cycle.
     */
    private fun completeRelease(value: Boolean) {
        val callbacks = synchronized(lifecycleLock) {
            lifecycleState = RtmLifecycleState.RELEASED
            releaseCallbacks.toList().also { releaseCallbacks.clear() }
        }
        for (callback in callbacks) {
            complete(callback, value)
        }
    }

    /**
     * Every event hops onto the executor through dispatchEvent and is dropped unless this
     * listener's generation is still active, so events from a released client never touch current
     * state or reach Dart.
     */
    private fun createCallEventListener(requestGeneration: Long) = object : IRtmCallEventListener {
        // Only calls the super implementation; nothing is forwarded to Dart.
        override fun onLocalInvitationReceivedByPeer(invitation: LocalInvitation) {
            super.onLocalInvitationReceivedByPeer(invitation)
        }

        // Each local-invitation outcome clears the stored outbound invitation even when the event
        // carries no channel id; only events with a channel id reach Dart.
        override fun onLocalInvitationAccepted(invitation: LocalInvitation?, response: String?) {
            dispatchEvent(requestGeneration) {
                // Clear pending outbound invitation if set.
                localInvitation = null

                val channelId = invitation?.channelId ?: return@dispatchEvent
                postToDart {
                    callbackApi.onInviteeAccepted(channelId, response.orEmpty()) {}
                }
            }
        }

        override fun onLocalInvitationRefused(invitation: LocalInvitation?, response: String?) {
            dispatchEvent(requestGeneration) {
                // Clear pending outbound invitation if set.
                localInvitation = null

                val channelId = invitation?.channelId ?: return@dispatchEvent
                postToDart {
                    callbackApi.onInviteeRejected(channelId) {}
                }
            }
        }

        override fun onLocalInvitationCanceled(invitation: LocalInvitation?) {
            dispatchEvent(requestGeneration) {
                // Clear pending outbound invitation if set.
                localInvitation = null

                val channelId = invitation?.channelId ?: return@dispatchEvent
                postToDart {
                    callbackApi.onInvitationCancelled(channelId) {}
                }
            }
        }

        override fun onLocalInvitationFailure(invitation: LocalInvitation?, errorCode: Int) {
            dispatchEvent(requestGeneration) {
                // Clear pending outbound invitation if set.
                localInvitation = null

                val channelId = invitation?.channelId ?: return@dispatchEvent
                postToDart {
                    callbackApi.onInviteeFailed(channelId) {}
                }
            }
        }

        override fun onRemoteInvitationReceived(invitation: RemoteInvitation?) {
            // A null invitation is dropped before the hop, so the queued lambda can use it as
            // non-null.
            invitation ?: return
            dispatchEvent(requestGeneration) {
                // Kept until an accepted, refused, canceled or failed event removes it, so
                // acceptCallInvite and rejectCallInvite can find it by channel id.
                remoteInvitations.add(invitation)

                val channelId = invitation.channelId ?: return@dispatchEvent
                val content = invitation.content!!

                // Append the caller's and callee's user ids to the content.
                val userIds = "\"fromUid\":\"${invitation.callerId}\"," +
                    "\"toUid\":\"$loggedUid\""
                // Only the last closing brace takes them, so nested objects stay intact; content
                // without one is passed on unchanged.
                val closingBrace = content.lastIndexOf('}')
                // Example: content {"a":1} from caller c1 with loggedUid u2 becomes
                // {"a":1,"fromUid":"c1","toUid":"u2"}.
                val contentWithUserIds =
                    if (closingBrace < 0) content else content.replaceRange(closingBrace, closingBrace + 1, ",$userIds}")

                postToDart {
                    callbackApi.onReceiveNewInvitation(channelId, contentWithUserIds) {}
                }
            }
        }

        override fun onRemoteInvitationAccepted(invitation: RemoteInvitation?) {
            dispatchEvent(requestGeneration) {
                // remove matches by equals; a null invitation removes nothing and sends nothing to
                // Dart.
                remoteInvitations.remove(invitation)

                val channelId = invitation?.channelId ?: return@dispatchEvent
                postToDart {
                    // A missing response is sent to Dart as an empty string.
                    callbackApi.onInviteeAccepted(channelId, invitation.response ?: "") {}
                }
            }
        }

        override fun onRemoteInvitationRefused(invitation: RemoteInvitation?) {
            dispatchEvent(requestGeneration) {
                remoteInvitations.remove(invitation)

                val channelId = invitation?.channelId ?: return@dispatchEvent
                postToDart {
                    callbackApi.onInviteeRejected(channelId) {}
                }
            }
        }

        override fun onRemoteInvitationCanceled(invitation: RemoteInvitation?) {
            dispatchEvent(requestGeneration) {
                remoteInvitations.remove(invitation)

                val channelId = invitation?.channelId ?: return@dispatchEvent
                postToDart {
                    callbackApi.onInvitationCancelled(channelId) {}
                }
            }
        }

        override fun onRemoteInvitationFailure(invitation: RemoteInvitation?, errorCode: Int) {
            dispatchEvent(requestGeneration) {
                remoteInvitations.remove(invitation)

                val channelId = invitation?.channelId ?: return@dispatchEvent
                postToDart {
                    callbackApi.onInviteeFailed(channelId) {}
                }
            }
        }
    }

    /**
     * Only token events are forwarded, and both the expiry and the advance warning reach Dart as
     * the same onTokenExpired call.
     */
    private fun createClientListener(requestGeneration: Long) = object : IRtmClientListener {
        override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
            // Peer messages are not handled.
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Connection state changes are not handled.
        }

        override fun onTokenExpired() {
            dispatchEvent(requestGeneration) {
                postToDart {
                    callbackApi.onTokenExpired {}
                }
            }
        }

        override fun onTokenPrivilegeWillExpire() {
            dispatchEvent(requestGeneration) {
                postToDart {
                    callbackApi.onTokenExpired {}
                }
            }
        }

        override fun onPeersOnlineStatusChanged(status: Map<String, Int>?) {
            super.onPeersOnlineStatusChanged(status)
        }
    }

    /**
     * With the default onRejected, events arriving after the executor shuts down are silently
     * dropped.
     */
    private fun dispatchEvent(requestGeneration: Long, action: () -> Unit) {
        submit {
            if (isActive(requestGeneration)) {
                action()
            }
        }
    }

    /**
     * Both conditions are needed, because during INITIALIZING the generation already matches a
     * listener created for that cycle before its client is published.
     */
    private fun isActive(requestGeneration: Long): Boolean = synchronized(lifecycleLock) {
        lifecycleState == RtmLifecycleState.INITIALIZED && generation == requestGeneration
    }

    /**
     * Lets initializeOnRtmThread detect, between its SDK steps, whether a release has taken over
     * the cycle.
     */
    private fun isInitializing(initializingGeneration: Long): Boolean = synchronized(lifecycleLock) {
        lifecycleState == RtmLifecycleState.INITIALIZING &&
            generation == initializingGeneration
    }

    /**
     * Error codes 5 and 6 are the only ones login treats as token errors.
     */
    private fun isTokenError(errorInfo: ErrorInfo?): Boolean {
        return errorInfo?.errorCode == 6 ||
            errorInfo?.errorCode == 5
    }

    /**
     * Runs on the executor. The check is repeated after each SDK step because release can change
     * the state from another thread meanwhile. When that happens, the new client is released and
     * the callers are not completed here, since release already failed them.
     */
    private fun initializeOnRtmThread(appId: String, initializingGeneration: Long) {
        if (!isInitializing(initializingGeneration)) return

        val client = runCatching {
            RtmClient.createInstance(context, appId, createClientListener(initializingGeneration))
        }.getOrElse {
            completeInitialization(initializingGeneration, false)
            return
        }
        if (!isInitializing(initializingGeneration)) {
            releaseClient(client)
            return
        }

        // Write SDK logs under the app's files directory.
        val configurationSucceeded = runCatching {
            val logDirectory = File(context.filesDir, "log/agora_rtm").apply { mkdirs() }
            client.setLogFile(File(logDirectory, "agora_rtm.log").absolutePath)
            // 5 * 1024 = 5120 is passed as the log file size.
            client.setLogFileSize(5 * 1024)
            // Without a call manager the ?. call skips the listener, yet the client is still
            // published; invitation methods then report false because they find no call manager.
            client.rtmCallManager?.setEventListener(
                createCallEventListener(initializingGeneration),
            )
        }.isSuccess
        // A superseded cycle only releases its client; a configuration failure also fails the
        // waiting callers.
        if (!configurationSucceeded || !isInitializing(initializingGeneration)) {
            releaseClient(client)
            if (!configurationSucceeded) {
                completeInitialization(initializingGeneration, false)
            }
            return
        }

        // publishClient repeats the check under the lock, closing the gap since the last
        // isInitializing call; losing that race releases the unpublished client.
        if (!publishClient(initializingGeneration, client)) {
            releaseClient(client)
        }
    }

    /**
     * Stores the client and enters INITIALIZED in one locked step, so activeSession never sees
     * INITIALIZED without this client. Waiting callers then get true on the main thread.
     */
    private fun publishClient(initializingGeneration: Long, client: RtmClient): Boolean {
        val callbacks = synchronized(lifecycleLock) {
            if (
                lifecycleState != RtmLifecycleState.INITIALIZING ||
                generation != initializingGeneration
            ) {
                return false
            }
            rtmClient = client
            lifecycleState = RtmLifecycleState.INITIALIZED
            initializeCallbacks.toList().also { initializeCallbacks.clear() }
        }
        for (callback in callbacks) {
            complete(callback, true)
        }
        return true
    }

    /**
     * An exception from the SDK release becomes false instead of propagating out of the executor
     * task.
     */
    private fun releaseClient(client: RtmClient): Boolean = runCatching {
        client.release()
    }.isSuccess

    /**
     * The executor is captured first because, once completeRelease sets RELEASED, initialize may
     * replace rtmExecutor, and only the old one must be shut down. A missing client counts as
     * released. Tasks already queued behind this one still run, but they find no active session
     * and report false.
     */
    private fun releaseOnRtmThread() {
        val executor = rtmExecutor
        val client = rtmClient
        rtmClient = null
        localInvitation = null
        remoteInvitations.clear()
        loggedUid = ""
        val succeeded = client?.let(::releaseClient) ?: true
        completeRelease(succeeded)
        executor.shutdown()
    }

    /** Runs an SDK callback handler on the main thread, where Dart callbacks are invoked. */
    private fun postToDart(action: () -> Unit) {
        mainHandler.post(action)
    }

    /**
     * onRejected lets each caller still answer its Dart callback when the executor has been shut
     * down.
     */
    private fun submit(onRejected: () -> Unit = {}, task: () -> Unit) {
        try {
            rtmExecutor.execute(task)
        } catch (_: RejectedExecutionException) {
            onRejected()
        }
    }

    /**
     * If several stored invitations share the channel id, the earliest received is accepted. It
     * stays stored until a listener event removes it.
     */
    override fun acceptCallInvite(channelId: String, callback: (Result<Boolean>) -> Unit) {
        submit(onRejected = { complete(callback, false) }) {
            val session = activeSession()
            val rtmCallManager = session?.client?.rtmCallManager
            val incomingInvitation = remoteInvitations.firstOrNull { it.channelId == channelId }
            if (session == null || rtmCallManager == null || incomingInvitation == null) {
                complete(callback, false)
                return@submit
            }
            rtmCallManager.acceptRemoteInvitation(incomingInvitation, callbackFor(session, callback))
        }
    }

    override fun cancelCallInvite(channelId: String, callback: (Result<Boolean>) -> Unit) {
        submit(onRejected = { complete(callback, false) }) {
            cancelCallInviteTask(callback)
        }
    }

    /**
     * Callers arriving while an initialize runs share its outcome. An already initialized instance
     * answers true at once, and a release in progress answers false.
     */
    override fun initialize(appId: String, callback: (Result<Boolean>) -> Unit) {
        val initialization = synchronized(lifecycleLock) {
            when (lifecycleState) {
                RtmLifecycleState.UNINITIALIZED, RtmLifecycleState.RELEASED -> {
                    if (lifecycleState == RtmLifecycleState.RELEASED) {
                        // releaseOnRtmThread shut the previous executor down, so without a new one
                        // every submit would be rejected.
                        rtmExecutor = Executors.newSingleThreadExecutor()
                    }
                    generation += 1
                    lifecycleState = RtmLifecycleState.INITIALIZING
                    initializeCallbacks.add(callback)
                    generation
                }
                RtmLifecycleState.INITIALIZING -> {
                    initializeCallbacks.add(callback)
                    null
                }
                RtmLifecycleState.INITIALIZED -> {
                    complete(callback, true)
                    null
                }
                RtmLifecycleState.RELEASING -> {
                    complete(callback, false)
                    null
                }
            }
        } ?: return
        // Only the caller that started the cycle submits work; the others returned above with
        // null.
        submit(onRejected = { complete(callback, false) }) {
            initializeOnRtmThread(appId, initialization)
        }
    }

    override fun login(userId: String, token: String, callback: (Result<Boolean>) -> Unit) {
        submit(onRejected = { complete(callback, false) }) {
            val session = activeSession()
            if (session == null) {
                complete(callback, false)
                return@submit
            }
            // Logging in with the id that is already logged in succeeds without calling the SDK.
            if (loggedUid == userId) {
                complete(callback, true)
                return@submit
            }

            session.client.login(token, userId, object : ResultCallback<Void?> {
                override fun onSuccess(responseInfo: Void?) {
                    submit(onRejected = { complete(callback, false) }) {
                        if (!isActive(session.generation)) {
                            complete(callback, false)
                            return@submit
                        }
                        loggedUid = userId
                        complete(callback, true)
                    }
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    submit(onRejected = { complete(callback, false) }) {
                        // On a current session, a token error also clears the logged-in id and
                        // notifies Dart, matching the client listener's expiry handling; the
                        // caller still gets false.
                        if (isActive(session.generation) && isTokenError(errorInfo)) {
                            loggedUid = ""
                            postToDart { callbackApi.onTokenExpired {} }
                        }
                        complete(callback, false)
                    }
                }
            })
        }
    }

    override fun logout(callback: (Result<Boolean>) -> Unit) {
        submit(onRejected = { complete(callback, false) }) {
            val session = activeSession()
            if (session == null) {
                complete(callback, false)
                return@submit
            }
            // loggedUid is cleared only after the SDK confirms while the session is still current;
            // a failed logout keeps it.
            session.client.logout(object : ResultCallback<Void?> {
                override fun onSuccess(responseInfo: Void?) {
                    submit(onRejected = { complete(callback, false) }) {
                        if (!isActive(session.generation)) {
                            complete(callback, false)
                            return@submit
                        }
                        loggedUid = ""
                        complete(callback, true)
                    }
                }

                override fun onFailure(errorInfo: ErrorInfo?) {
                    submit(onRejected = { complete(callback, false) }) {
                        complete(callback, false)
                    }
                }
            })
        }
    }

    override fun rejectCallInvite(channelId: String, callback: (Result<Boolean>) -> Unit) {
        submit(onRejected = { complete(callback, false) }) {
            val session = activeSession()
            val rtmCallManager = session?.client?.rtmCallManager
            val incomingInvitation = remoteInvitations.firstOrNull { it.channelId == channelId }
            if (session == null || rtmCallManager == null || incomingInvitation == null) {
                complete(callback, false)
                return@submit
            }
            rtmCallManager.refuseRemoteInvitation(incomingInvitation, callbackFor(session, callback))
        }
    }

    /**
     * Bumps the generation first, in every state, so sessions, SDK completions and listener events
     * from the current cycle all become inactive at once. Pending initialize callers are failed, a
     * release already in progress gets this caller queued, and a finished release answers true
     * immediately.
     */
    override fun release(callback: (Result<Boolean>) -> Unit) {
        val releaseGeneration: Long?
        val pendingInitializations: List<(Result<Boolean>) -> Unit>
        var immediateResult: Boolean? = null
        synchronized(lifecycleLock) {
            generation += 1
            when (lifecycleState) {
                RtmLifecycleState.UNINITIALIZED, RtmLifecycleState.INITIALIZING, RtmLifecycleState.INITIALIZED -> {
                    lifecycleState = RtmLifecycleState.RELEASING
                    releaseGeneration = generation
                    pendingInitializations = initializeCallbacks.toList()
                    initializeCallbacks.clear()
                    releaseCallbacks.add(callback)
                }
                RtmLifecycleState.RELEASING -> {
                    releaseGeneration = null
                    pendingInitializations = emptyList()
                    releaseCallbacks.add(callback)
                }
                RtmLifecycleState.RELEASED -> {
                    releaseGeneration = null
                    pendingInitializations = emptyList()
                    immediateResult = true
                }
            }
        }
        // Completed with false outside the lock, because their initialize cycle can no longer be
        // published.
        for (initializeCallback in pendingInitializations) {
            complete(initializeCallback, false)
        }
        val immediate = immediateResult
        if (immediate != null) {
            complete(callback, immediate)
        }
        // Only the call that moved the state to RELEASING submits the release work.
        releaseGeneration ?: return
        // If the executor no longer accepts work, finish the release as failed.
        submit(onRejected = { completeRelease(false) }) { releaseOnRtmThread() }
    }

    override fun sendCallInvite(
        peerId: String,
        channelId: String,
        content: String,
        callback: (Result<Boolean>) -> Unit,
    ) {
        // The result is true only after the SDK confirms sending while the session is still
        // current.
        submit(onRejected = { complete(callback, false) }) {
            sendCallInviteTask(callback, peerId, channelId, content)
        }
    }
}
