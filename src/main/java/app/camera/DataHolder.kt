/*
 * Packs many unrelated roles into one class. Each constructor sets the integer kind and fills the
 * four untyped slots with whatever that role needs, and each method casts the slots back to the
 * types it expects. The roles include: turning a notification spec into a platform
 * Notification.Builder; mapping work tokens to delayed runnables; checking and building crypto
 * parameter and key objects; sending two Firebase Auth requests; resolving media track formats;
 * wrapping action-mode callbacks; caching engine resources behind a ReferenceQueue; handling EGL
 * contexts; linking surface-processor edges; and receiving video-recorder encoder callbacks. A
 * method only works on an instance whose constructor put the matching types in the slots;
 * otherwise its casts throw ClassCastException.
 */
package app.camera

import actionmode.ActionModeBase
import actionmode.ActionModeCallback
import actionmode.ActionModeWrapper
import android.app.Notification
import android.app.RemoteInput
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaFormat
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.Surface
import androidx.core.graphics.drawable.IconCompat
import audio.RoutingListener
import auth.ResultCallback
import blocks.StoreFlowBlock
import bridge.ActionHandler
import bridge.CompletionHandler
import callbacks.EdgeCallback
import camera.LogSink
import camera.OutputTransform
import camera.ProcessingException
import camera.SurfaceRequestTask
import cameraimpl.CameraConfig
import cameraimpl.CameraInternal
import clock.Clock
import collection.CompactMap
import collection.CompactSet
import com.evvemex.beauty.texture.camera.OutputCloser
import com.google.android.gms.internal.firebase_auth_api.e9_2
import com.google.android.gms.internal.firebase_auth_api.hj_2
import com.google.android.gms.internal.firebase_auth_api.ij_2
import com.google.android.gms.internal.firebase_auth_api.lh
import com.google.android.gms.internal.firebase_auth_api.m8_2
import com.google.android.gms.internal.firebase_auth_api.oe_2
import com.google.android.gms.internal.firebase_auth_api.p7_2
import com.google.android.gms.internal.firebase_auth_api.pe_2
import com.google.android.gms.internal.firebase_auth_api.pg_2
import com.google.android.gms.internal.firebase_auth_api.qe_2
import com.google.android.gms.internal.firebase_auth_api.re_2
import com.google.android.gms.internal.firebase_auth_api.s8_2
import com.google.android.gms.internal.firebase_auth_api.wh
import com.google.android.gms.internal.firebase_auth_api.x8_2
import com.google.firebase.auth.EmailAuthCredential
import com.google.firebase.auth.internal.zzaq
import common.Channels
import common.Logger
import common.Preconditions
import config.ConfigProvider
import coroutines.JobKey
import coroutines.Scope
import coroutines.Task
import datasources.Chunk
import datasources.DataSource
import datastore.StoreSerializer
import encoder.CopiedEncodedData
import encoder.EncodeError
import encoder.EncodedData
import encoder.EncoderCallback
import encoder.EncoderOutputConfig
import engine.EngineResource
import engine.LibraryLoader
import engine.ResourceListener
import engine.ResourceReference
import factories.NamedThreadFactory
import failure.Failures
import flatdata.MetadataTable
import flows.FlowBuilders
import formats.CodecBuffers
import formats.FormatProvider
import futures.FutureUtils
import guard.SyncGuard
import immutable.ImmutableLists
import immutable.ImmutableSeq
import inject.Provider
import installer.LibraryInstaller
import io.flutter.embedding.engine.FlutterJNI
import jobs.WorkScheduler
import keys.CacheKey
import layout.Alignment
import listeners.EdgeListener
import menuitems.CompatMenuItem
import menus.MenuImpl
import menus.MenuItemWrapper
import menus.MenuWrapper
import metadata.GlyphMetadata
import metadata.MetadataNode
import metadata.TaggedLogger
import notify.Api26Impl
import notify.Api28Impl
import notify.Api29Impl
import notify.Api31Impl
import notify.Api36Impl
import notify.CallStyle
import notify.NotificationAction
import notify.NotificationPerson
import notify.NotificationSpec
import output.OutputConfig
import problems.Problems
import processing.ProcessorTask
import processor.LinkTask
import processor.ProcessorInput
import processor.ProcessorOutput
import processor.SurfaceEdge
import processor.SurfaceProcessor
import results.OperationResult
import scheduling.SchedulerConfig
import shared.SharedState
import signals.Listener
import store.EventStore
import strategies.TrackStrategy
import streams.StreamInfo
import support.Builders
import support.SessionState
import support.SessionTracker
import tasks.ReleaseTask
import text.TextUtil
import threading.CameraExecutors
import threading.Threads
import timeouts.TimeoutTask
import trackgroups.TrackGroups
import trackmaps.TrackMap
import trackmaps.TrackSources
import tracks.TrackStatus
import tracks.TrackType
import transform.TransformUtils
import tuples.Tuple
import util.Util
import video.AudioState
import video.ErrorConsumer
import video.RecordingSession
import video.VideoRecorder
import work.DelayScheduler
import work.WorkLauncher
import work.WorkToken
import java.io.File
import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Multi-purpose holder; what the four slots contain depends on [kind].
 */
class DataHolder : com.google.android.gms.internal.firebase_auth_api.l1_2, EncoderCallback,
        Provider, OperationResult, ActionModeCallback, Listener {
    /**
     * Fixed by the constructor that ran. It picks the branch in get, k, zza, releaseEglResources,
     * setKeySize and setDefaultTagSize. Kinds with no dedicated constructor come from the
     * five-argument or kind-only constructors.
     */
    @JvmField
    val kind: Int
    /**
     * First untyped slot. Depending on kind it holds, for example, the context (23), the delay
     * scheduler (22), the credential or factor id (3, 4), the track logger (19), the key size in
     * the parameter builders, the action-mode callback (18), the EGL display, or the surface
     * processor (28).
     */
    @JvmField
    var first: Any? = null
    /**
     * Second untyped slot. Depending on kind it holds, for example, the Notification.Builder (23),
     * the work launcher (22), the string passed as tenantId (3, 4), the resolved track statuses
     * (19), the IV or tag size, the context (18), the EGL context, or the camera (28).
     */
    @JvmField
    var second: Any? = null
    /**
     * Third untyped slot. Depending on kind it holds, for example, the notification spec (23), the
     * lock object for the token map (22), the auth callback (3, 4), the track formats (19), the
     * wrapper list (18), the EGL surface, or the last ProcessorOutput (28).
     */
    @JvmField
    var third: Any? = null
    /**
     * Fourth untyped slot. Depending on kind it holds, for example, the extras bundle (23), the
     * token-to-runnable map (22), the auth API object (3, 4), the transcoding statuses (19), the
     * menu map (18), the variant in the crypto builders, the Surface paired with EGL, or the log
     * tag (28).
     */
    @JvmField
    var fourth: Any? = null

    /**
     * Builds the platform Notification.Builder in second from the spec. The context goes in first
     * and the spec in third. The fourth slot gets a separate Bundle that collects the spec extras
     * and a copy of the car extensions. The steps run in a fixed order: base fields, actions,
     * extras, people, invisible actions, custom views, then settings that depend on the API level.
     * addAction relies on second already holding the builder, so the builder must be created
     * before any action is added.
     */
    constructor(spec: NotificationSpec) {
        this.kind = 23
        this.fourth = Bundle()
        third = spec
        val context = spec.context
        var people: ArrayList<*>? = spec.people
        val persons = spec.persons
        val invisibleActions = spec.invisibleActions
        first = context
        // On API 26 and up the builder is created through Api26Impl with the spec's channel id.
        // Lower levels use the plain constructor, which takes no channel.
        if (Build.VERSION.SDK_INT >= 26) {
            second = Api26Impl.createBuilder(context, spec.channelId)
        } else {
            second = Notification.Builder(context)
        }
        // The first builder chain copies timing, icon, ticker, vibration, lights and sound
        // defaults from the wrapped Notification. Each boolean setter in it (ongoing,
        // only-alert-once, auto-cancel, full-screen high priority) tests one bit of
        // notification.flags.
        val notification = spec.notification
        (second as Notification.Builder).setWhen(notification.`when`).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags and 2) != 0).setOnlyAlertOnce((notification.flags and 8) != 0)
                .setAutoCancel((notification.flags and 0x10) != 0).setDefaults(notification.defaults)
                .setContentTitle(spec.contentTitle).setContentText(spec.contentText).setContentInfo(null).setContentIntent(spec.contentIntent)
                .setDeleteIntent(notification.deleteIntent).setFullScreenIntent(spec.fullScreenIntent, (notification.flags and 0x80) != 0)
                .setNumber(spec.number).setProgress(spec.progressMax, spec.progress, spec.progressIndeterminate)
        val builder = second as Notification.Builder
        val largeIcon = spec.largeIcon
        // A null large icon stays null. Otherwise toIcon converts it using the same context.
        builder.setLargeIcon(if (largeIcon == null) null else largeIcon.toIcon(context))
        (second as Notification.Builder).setSubText(spec.subText).setUsesChronometer(spec.usesChronometer).setPriority(spec.priority)
        val style = spec.style
        // For a call style, the actions are reordered before being added. The negative action
        // always comes first. It is built from declineIntent when one is set, and from
        // hangUpIntent otherwise. The answer action exists only when answerIntent is set, and its
        // icon and label depend on isVideo.
        if (style is CallStyle) {
            val declineIntent = style.declineIntent
            val negativeAction = if (declineIntent == null) style.makeAction(2131230936, 2131755187, 2131099711, style.hangUpIntent)
                    else style.makeAction(2131230936, 2131755186, 2131099711, declineIntent)
            val answerIntent = style.answerIntent
            val answerAction: NotificationAction?
            if (answerIntent == null) {
                answerAction = null
            } else {
                val isVideo = style.isVideo
                answerAction = style.makeAction(if (isVideo) 2131230934 else 2131230932, if (isVideo) 2131755185 else 2131755184, 2131099710, answerIntent)
            }
            // The loop skips builder actions whose extras carry key_action_priority = true. It
            // adds the answer action right after the first non-priority action. Example: actions
            // [A, B, C], with only C flagged as priority, and an answer intent set. The result is
            // [negative, A, answer, B], and C is dropped.
            val orderedActions = ArrayList<Any?>(3)
            orderedActions.add(negativeAction)
            val actions = style.builder.actions
            var remaining: Int
            if (actions != null) {
                val size = actions.size
                var index = 0
                // remaining starts at 2 and drops by one for each non-priority action. The answer
                // is inserted when it reaches 1, which happens at most once because the count only
                // goes down.
                remaining = 2
                while (index < size) {
                    val action = actions.get(index) as NotificationAction
                    index++
                    if (!action.extras.getBoolean("key_action_priority")) {
                        orderedActions.add(action)
                        remaining--
                    }
                    if (answerAction != null && remaining == 1) {
                        orderedActions.add(answerAction)
                        remaining--
                    }
                }
            } else {
                remaining = 2
            }
            // After the loop, remaining can still be 1 or more with an answer action present only
            // if no non-priority action was seen. In that case the answer goes last, for example
            // [negative, answer].
            if (answerAction != null && remaining >= 1) {
                orderedActions.add(answerAction)
            }
            val size = orderedActions.size
            var index = 0
            while (index < size) {
                val action = orderedActions.get(index)
                index++
                addAction(action as NotificationAction)
            }
        } else {
            // Other styles add spec.actions in list order, each converted by addAction.
            val actions = spec.actions
            val size = actions.size
            var index = 0
            while (index < size) {
                val action = actions.get(index)
                index++
                addAction(action as NotificationAction)
            }
        }
        // The spec extras are copied into the fourth bundle here. The car-extension step further
        // down adds its copy to that same bundle.
        val extras = spec.extras
        if (extras != null) {
            (this.fourth as Bundle).putAll(extras)
        }
        (second as Notification.Builder).setShowWhen(spec.showWhen)
        (second as Notification.Builder).setLocalOnly(spec.localOnly)
        (second as Notification.Builder).setGroup(null)
        (second as Notification.Builder).setSortKey(null)
        (second as Notification.Builder).setGroupSummary(false)
        (second as Notification.Builder).setCategory(spec.category)
        (second as Notification.Builder).setColor(spec.color)
        (second as Notification.Builder).setVisibility(spec.visibility)
        (second as Notification.Builder).setPublicVersion(null)
        (second as Notification.Builder).setSound(notification.sound, notification.audioAttributes)
        // Below API 28, persons are turned into strings. Each person becomes "name:" plus its
        // name, or an empty string when the name is null. The strings are then combined with the
        // legacy people list. When both lists exist, they are collected into a CompactSet (names
        // first, then people) and copied back into a list.
        if (Build.VERSION.SDK_INT < 28) {
            val names: ArrayList<Any?>?
            if (persons == null) {
                names = null
            } else {
                val size = persons.size
                names = ArrayList(size)
                val count = persons.size
                var index = 0
                while (index < count) {
                    val person = persons.get(index)
                    index++
                    val name = (person as NotificationPerson).name
                    names.add(if (name != null) "name:" + name else "")
                }
            }
            if (names != null) {
                if (people == null) {
                    people = names
                } else {
                    val size = names.size
                    val capacity = people.size + size
                    val merged = CompactSet<Any?>(capacity)
                    merged.addAll(names)
                    merged.addAll(people)
                    people = ArrayList(merged)
                }
            }
        }
        // Each string entry is passed to the builder as a person. This happens on every API level,
        // as long as people is non-empty.
        if (people != null && !people.isEmpty()) {
            val size = people.size
            var index = 0
            while (index < size) {
                val name = people.get(index) as String?
                index++
                (second as Notification.Builder).addPerson(name)
            }
        }
        // Invisible actions are stored as bundles keyed "0", "1", ... in an "invisible_actions"
        // bundle. That bundle lives inside the "android.car.EXTENSIONS" bundle, which is created
        // when missing. spec.extras is created first so the lookup can run.
        if (invisibleActions.size > 0) {
            if (spec.extras == null) {
                spec.extras = Bundle()
            }
            var carExtensions: Bundle? = spec.extras.getBundle("android.car.EXTENSIONS")
            if (carExtensions == null) {
                carExtensions = Bundle()
            }
            // The copy is taken before "invisible_actions" is put, then given the same actions
            // bundle. So spec.extras and the fourth bundle end up with distinct car bundles that
            // share one actions bundle.
            val carExtensionsCopy = Bundle(carExtensions)
            val actionsBundle = Bundle()
            for (index in 0 until invisibleActions.size) {
                val key = Integer.toString(index)
                val action = invisibleActions.get(index) as NotificationAction
                val actionBundle = Bundle()
                // A missing icon is created lazily from iconResId when the id is non-zero. The
                // action keeps that icon for later calls.
                if (action.icon == null) {
                    val resId = action.iconResId
                    if (resId != 0) {
                        action.icon = IconCompat.createWithResource(null, "", resId)
                    }
                }
                val icon = action.icon
                val actionExtras = action.extras
                actionBundle.putInt("icon", if (icon != null) icon.f() else 0)
                actionBundle.putCharSequence("title", action.title)
                actionBundle.putParcelable("actionIntent", action.actionIntent)
                val extrasCopy: Bundle
                if (actionExtras != null) {
                    extrasCopy = Bundle(actionExtras)
                } else {
                    extrasCopy = Bundle()
                }
                // The extras are copied before the flag is added, so the action's own extras
                // bundle is not changed.
                extrasCopy.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies)
                actionBundle.putBundle("extras", extrasCopy)
                val remoteInputs = action.remoteInputs
                val inputBundles: Array<Bundle?>?
                if (remoteInputs == null) {
                    inputBundles = null
                } else {
                    inputBundles = arrayOfNulls(remoteInputs.size)
                    if (remoteInputs.size > 0) {
                        val firstInput = remoteInputs[0]
                        Bundle()
                        throw NullPointerException()
                    }
                }
                actionBundle.putParcelableArray("remoteInputs", inputBundles)
                actionBundle.putBoolean("showsUserInterface", action.showsUserInterface)
                // The semantic action is always stored as 0 for invisible actions.
                actionBundle.putInt("semanticAction", 0)
                actionsBundle.putBundle(key, actionBundle)
            }
            carExtensions.putBundle("invisible_actions", actionsBundle)
            carExtensionsCopy.putBundle("invisible_actions", actionsBundle)
            if (spec.extras == null) {
                spec.extras = Bundle()
            }
            // The car bundle, which now holds the actions, goes back into spec.extras. The fourth
            // bundle receives the copy. The builder then takes spec.extras as its extras.
            spec.extras.putBundle("android.car.EXTENSIONS", carExtensions)
            (this.fourth as Bundle).putBundle("android.car.EXTENSIONS", carExtensionsCopy)
        }
        (second as Notification.Builder).setExtras(spec.extras)
        (second as Notification.Builder).setRemoteInputHistory(null)
        // Custom content, big and heads-up views are set only when the spec provides them.
        // Otherwise the builder keeps its defaults.
        val contentView = spec.contentView
        if (contentView != null) {
            (second as Notification.Builder).setCustomContentView(contentView)
        }
        val bigContentView = spec.bigContentView
        if (bigContentView != null) {
            (second as Notification.Builder).setCustomBigContentView(bigContentView)
        }
        val headsUpContentView = spec.headsUpContentView
        if (headsUpContentView != null) {
            (second as Notification.Builder).setCustomHeadsUpContentView(headsUpContentView)
        }
        // The API 26+ settings go through Api26Impl: badge type, settings text, shortcut id,
        // timeout and group alert behaviour.
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 26) {
            Api26Impl.setBadgeIconType(second as Notification.Builder)
            Api26Impl.setSettingsText(second as Notification.Builder)
            Api26Impl.setShortcutId(second as Notification.Builder, spec.shortcutId)
            Api26Impl.setTimeoutAfter(second as Notification.Builder, spec.timeoutAfter)
            Api26Impl.setGroupAlertBehavior(second as Notification.Builder)
            // When a channel id is set, this clears the sound, defaults, lights and vibration that
            // the first chain copied from the notification.
            if (!TextUtils.isEmpty(spec.channelId)) {
                (second as Notification.Builder).setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
            }
        }
        // On API 28 and up, each person is added as a platform Person object through Api28Impl.
        // This replaces the string conversion done only below 28.
        if (sdk >= 28) {
            val size = persons.size
            var index = 0
            while (index < size) {
                val person = persons.get(index) as NotificationPerson
                index++
                Api28Impl.addPerson(second as Notification.Builder, Api28Impl.toPlatformPerson(person))
            }
        }
        val sdkInt = Build.VERSION.SDK_INT
        // API 29 adds the contextual-action and bubble settings, and API 36 adds one more
        // configure call. Both levels are checked against the same SDK value.
        if (sdkInt >= 29) {
            Api29Impl.setAllowSystemGeneratedContextualActions(second as Notification.Builder, spec.allowSystemGeneratedActions)
            Api29Impl.setBubbleMetadata(second as Notification.Builder)
        }
        if (sdkInt >= 36) {
            Api36Impl.configure(second as Notification.Builder)
        }
    }

    /**
     * Plain slot assignment. Kinds that have no dedicated constructor are created here, such as
     * the kind 13 instance that get() returns, and the instances whose slots already hold EGL
     * objects or crypto values.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Kind 22. third is a plain lock object that guards the LinkedHashMap in fourth. The map links
     * each WorkToken to its pending runnable. scheduleTimeout and removeCallback must both lock on
     * third while touching the map.
     */
    constructor(scheduler: DelayScheduler, launcher: WorkLauncher) {
        kind = 22
        first = scheduler
        second = launcher
        third = Any()
        fourth = LinkedHashMap<Any?, Any?>()
    }

    /**
     * Kind 3 keeps the credential, the tenant string and the callback. The api object must be
     * non-null (requireNonNull throws NullPointerException otherwise) and is stored in fourth. k()
     * later sends these values to "/emailLinkSignin".
     */
    constructor(api: pg_2, credential: EmailAuthCredential, tenantId: String, callback: com.google.android.gms.internal.firebase_auth_api.o0) {
        kind = 3
        first = credential
        second = tenantId
        third = callback
        Objects.requireNonNull(api)
        this.fourth = api
    }

    /**
     * Kind 4 keeps the factor id, the tenant string and the callback, and checks api the same way.
     * k() later sends them to "/accounts/mfaEnrollment:withdraw".
     */
    constructor(api: pg_2, factorId: String, tenantId: String, callback: com.google.android.gms.internal.firebase_auth_api.o0) {
        kind = 4
        first = factorId
        second = tenantId
        third = callback
        Objects.requireNonNull(api)
        this.fourth = api
    }

    /**
     * Kind 19 resolves the audio track first, then the video track. The first slot must hold the
     * logger before resolveTrack runs, because resolveTrack logs through it. If resolveTrack
     * returns null (a decoder could not be created or no complete format was found), the !! throws
     * NullPointerException.
     */
    constructor(strategies: TrackMap, sources: TrackSources) {
        kind = 19
        val logger = TaggedLogger("Tracks", false)
        first = logger
        val audioType = TrackType.AUDIO
        val audio = resolveTrack(audioType, strategies.get(audioType) as TrackStrategy, sources.audioSources() as List<*>?)!!
        val audioFormat = audio.first as MediaFormat
        val audioStatus = audio.second as TrackStatus
        val videoType = TrackType.VIDEO
        val video = resolveTrack(videoType, strategies.get(videoType) as TrackStrategy, sources.videoSources() as List<*>?)!!
        val videoFormat = video.first as MediaFormat
        val videoStatus = video.second as TrackStatus
        val absent = TrackStatus.ABSENT
        // TrackMap takes the video value first and the audio value second. second holds the
        // statuses and third holds the formats, in that order.
        val statuses = TrackMap(videoStatus, audioStatus)
        second = statuses
        third = TrackMap(videoFormat, audioFormat)
        logger.log("init: videoStatus=" + videoStatus + ", resolvedVideoStatus=" + statuses.get(videoType) + ", videoFormat=" + videoFormat)
        logger.log("init: audioStatus=" + audioStatus + ", resolvedAudioStatus=" + statuses.get(audioType) + ", audioFormat=" + audioFormat)
        val resolvedVideo = statuses.get(videoType)
        // fourth keeps a status only when it is transcoding. For example, video transcoding with
        // audio passing through gives TrackMap(videoStatus, null).
        val transcodingVideo = if (!(resolvedVideo as TrackStatus).isTranscoding) null else resolvedVideo
        val resolvedAudio = statuses.get(audioType)
        val transcodingAudio = if ((resolvedAudio as TrackStatus).isTranscoding) resolvedAudio else null
        fourth = TrackMap(transcodingVideo, transcodingAudio)
    }

    /**
     * Kind 27 keeps the scope and the handler. third gets a channel created with capacity
     * Int.MAX_VALUE, and fourth gets a SharedState.
     */
    constructor(scope: Scope, fragment: androidx.fragment.app.p_2, handler: ActionHandler) {
        kind = 27
        first = scope
        second = handler
        third = Channels.create(Int.MAX_VALUE, null, null, 6)
        fourth = SharedState(18)
        // A completion handler is registered only when the scope's context contains a job. Without
        // one, no handler is attached.
        val job = scope.coroutineContext.get(JobKey.key) as Task?
        if (job != null) {
            job.invokeOnCompletion(CompletionHandler(fragment, this, 1))
        }
    }

    /**
     * Kind 26 holds a set, a LibraryLoader and a LibraryInstaller. Every other kind sets up the
     * engine resource cache.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            26 -> {
                val loader = LibraryLoader(1)
                val installer = LibraryInstaller()
                first = HashSet<Any?>()
                second = loader
                third = installer
            }
            else -> {
                // For the cache, second maps keys to ResourceReference objects and third is the
                // ReferenceQueue those references register with. cacheReference and
                // releaseReference both work on that map while holding this object's lock.
                val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(2))
                second = HashMap<Any?, Any?>()
                third = ReferenceQueue<Any?>()
                first = executor
                // Starts a task built from this instance on the single-thread executor kept in
                // first.
                executor.execute(androidx.core.widget.b_2(this, 20))
            }
        }
    }

    /**
     * Only kind is set. The flag is not read and all four slots stay null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(config: CameraConfig, state: SessionState, tracker: SessionTracker, alignment: Alignment) {
        kind = 16
        first = config
        second = state
        third = tracker
        fourth = alignment
    }

    /**
     * Kind 10. Builds a lookup from a metadata table. fourth keeps the typeface, first keeps the
     * table, second gets two chars per entry, and third gets a root MetadataNode. Each entry is
     * inserted into the root after its codepoint count is checked.
     */
    constructor(typeface: Typeface, metadataList: MetadataTable) {
        kind = 10
        fourth = typeface
        first = metadataList
        third = MetadataNode(1024)
        // Vector length read: a zero field offset means the vector is absent and the count is 0.
        // Otherwise the vector starts at the stored relative int plus its own index. Example:
        // offset 8 and position 100 give index 108; if getInt(108) is 20, the start is 128, and
        // the count is getInt(128).
        val listOffset = metadataList.offset(6)
        val count: Int
        if (listOffset != 0) {
            val vectorIndex = listOffset + metadataList.position
            val vectorStart = metadataList.buffer.getInt(vectorIndex) + vectorIndex
            count = metadataList.buffer.getInt(vectorStart)
        } else {
            count = 0
        }
        second = CharArray(count * 2)
        val lengthOffset = metadataList.offset(6)
        val descriptorCount: Int
        if (lengthOffset != 0) {
            val vectorIndex = lengthOffset + metadataList.position
            val vectorStart = metadataList.buffer.getInt(vectorIndex) + vectorIndex
            descriptorCount = metadataList.buffer.getInt(vectorStart)
        } else {
            descriptorCount = 0
        }
        for (index in 0 until descriptorCount) {
            val glyph = GlyphMetadata(this, index)
            val table = glyph.table()
            val idOffset = table.offset(4)
            Character.toChars(if (idOffset != 0) table.buffer.getInt(idOffset + table.position) else 0, second as CharArray, index * 2)
            val codepointTable = glyph.table()
            val codepointOffset = codepointTable.offset(16)
            val codepointCount: Int
            if (codepointOffset != 0) {
                val vectorIndex = codepointOffset + codepointTable.position
                val vectorStart = codepointTable.buffer.getInt(vectorIndex) + vectorIndex
                codepointCount = codepointTable.buffer.getInt(vectorStart)
            } else {
                codepointCount = 0
            }
            // Every entry must have at least one codepoint. A count of 0, including an absent
            // vector, fails the argument check.
            Preconditions.checkArgumentWithMessage(codepointCount > 0, "invalid metadata codepoint length")
            val root = third as MetadataNode
            val lengthTable = glyph.table()
            val tableOffset = lengthTable.offset(16)
            val length: Int
            if (tableOffset != 0) {
                val vectorIndex = tableOffset + lengthTable.position
                val vectorStart = lengthTable.buffer.getInt(vectorIndex) + vectorIndex
                length = lengthTable.buffer.getInt(vectorStart)
            } else {
                length = 0
            }
            // length is the same vector length read for the check, so it is at least 1 here. The
            // entry is inserted with the index range 0 to length - 1.
            root.put(glyph, 0, length - 1)
        }
    }

    /**
     * Kind 28. The processor goes in first, the camera in second and the log tag in fourth. third
     * is filled by each transformSurfaces call.
     */
    constructor(camera: CameraInternal, processor: SurfaceProcessor, tag: String) {
        kind = 28
        second = camera
        first = processor
        fourth = tag
    }

    /**
     * Kind 0 keeps the provider, the serializer and the job. fourth gets a flow whose block is
     * bound to this instance.
     */
    constructor(provider: Provider, serializer: StoreSerializer, job: Task) {
        kind = 0
        first = provider
        second = serializer
        third = job
        fourth = FlowBuilders.create(StoreFlowBlock(this, null, 2))
    }

    /**
     * Kind 18 keeps the platform callback in first and the context in second. third lists one
     * ActionModeWrapper per mode. fourth maps each framework menu to its MenuWrapper, so repeated
     * create and prepare calls reuse the same wrapper.
     */
    constructor(context: Context, callback: ActionMode.Callback) {
        kind = 18
        second = context
        first = callback
        third = ArrayList<Any?>()
        fourth = CompactMap<Any?, Any?>()
    }

    /**
     * A null item sequence becomes the shared empty sequence. Otherwise the items are copied into
     * an immutable list, so later changes to the argument do not reach first.
     */
    constructor(items: ImmutableSeq?, firstInfo: StreamInfo, secondInfo: StreamInfo, thirdInfo: StreamInfo) {
        kind = 24
        val list: ImmutableLists
        if (items != null) {
            list = ImmutableLists.copyOf(items)
        } else {
            val emptyIterator = ImmutableLists.EMPTY_ITERATOR
            list = ImmutableSeq.EMPTY
        }
        first = list
        second = firstInfo
        third = secondInfo
        fourth = thirdInfo
    }

    /**
     * Kind 29. The routing listener is registered on the track with a handler from
     * Util.createHandler(null). The handler and the listener are both kept in slots next to the
     * track.
     */
    constructor(track: AudioTrack, state: SharedState) {
        kind = 29
        first = track
        second = state
        val handler = Util.createHandler(null)
        third = handler
        val listener = RoutingListener(this)
        fourth = listener
        track.addOnRoutingChangedListener(listener, handler)
    }

    /**
     * Kind 20. Two BooleanArrays sized to groups.length go in third and fourth. They start all
     * false, while the selected array passed in is kept as given in second.
     */
    constructor(groups: TrackGroups, selected: BooleanArray) {
        kind = 20
        first = groups
        second = selected
        val length = groups.length
        third = BooleanArray(length)
        fourth = BooleanArray(length)
    }

    /**
     * Kind 11 serves the video recorder callbacks. The completer is in first, the error consumer
     * in second, the session in third and the recorder in fourth.
     */
    constructor(recorder: VideoRecorder, completer: androidx.concurrent.futures.k_2, errorConsumer: ErrorConsumer, session: RecordingSession) {
        kind = 11
        fourth = recorder
        first = completer
        second = errorConsumer
        third = session
    }

    /**
     * The slots hold key size (first), IV size (second), tag size (third) and variant (fourth).
     * The checks run in the order key, IV, variant, tag, and the first missing value fails with
     * its message. The null return is reached only if Failures.fail returns.
     */
    fun buildAesParameters(): x8_2? {
        val keySize = first as Int?
        if (keySize != null) {
            if (second as Int? != null) {
                if (fourth as p7_2? != null) {
                    if (third as Int? != null) {
                        return x8_2(keySize, second as Int?, third as Int?, fourth as p7_2?)
                    }
                    Failures.fail("Tag size is not set")
                } else {
                    Failures.fail("Variant is not set")
                }
            } else {
                Failures.fail("IV size is not set")
            }
        } else {
            Failures.fail("Key size is not set")
        }
        return null
    }

    /**
     * Same slots as buildAesParameters, but the variant is checked before the IV size. So with
     * both missing, the message is "Variant is not set".
     */
    fun buildAesSivParameters(): e9_2? {
        val keySize = first as Int?
        if (keySize != null) {
            if (fourth as p7_2? != null) {
                if (second as Int? != null) {
                    if (third as Int? != null) {
                        return e9_2(keySize, second as Int?, third as Int?, fourth as p7_2?)
                    }
                    Failures.fail("Tag size is not set")
                } else {
                    Failures.fail("IV size is not set")
                }
            } else {
                Failures.fail("Variant is not set")
            }
        } else {
            Failures.fail("Key size is not set")
        }
        return null
    }

    /**
     * The slots hold KEM (first), KDF (second), AEAD (third) and variant (fourth), checked in that
     * order. After all four are present, the KEM value qe_2.h is rejected unless the KDF is
     * pe_2.d.
     */
    fun buildHpkeParameters(): re_2? {
        val kem = first as qe_2?
        if (kem != null) {
            if (second as pe_2? != null) {
                if (third as oe_2? != null) {
                    if (fourth as p7_2? != null) {
                        if (kem == qe_2.h && (second as pe_2) != pe_2.d) {
                            Failures.fail("Only SHA256 KDF is supported with X-Wing KEM")
                            return null
                        }
                        return re_2(first as qe_2?, second as pe_2?, third as oe_2?, fourth as p7_2?)
                    }
                    Failures.fail("HPKE variant is not set")
                    return null
                }
                Failures.fail("HPKE AEAD parameter is not set")
                return null
            }
            Failures.fail("HPKE KDF parameter is not set")
            return null
        }
        Failures.fail("HPKE KEM parameter is not set")
        return null
    }

    /**
     * The slots hold key size, tag size, hash type and variant. The key must be at least 16 bytes
     * and the tag at least 10 bytes. The tag's upper limit then depends on the hash type: 20, 28,
     * 32, 48 or 64 bytes for hj_2.b through hj_2.f, as the messages name them. Example: a 24-byte
     * tag with hj_2.b throws, while the same tag with hj_2.d passes.
     */
    @Throws(GeneralSecurityException::class)
    fun buildHmacParameters(): ij_2? {
        val keySize = first as Int?
        if (keySize != null) {
            if (second as Int? != null) {
                if (third as hj_2? != null) {
                    if (fourth as p7_2? != null) {
                        // Checked before the tag size, so a 12-byte key with a 5-byte tag reports
                        // the key error.
                        if (keySize < 16) {
                            throw InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes",
                                    first as Int?))
                        }
                        val tagSize = second as Int
                        val hashType = third as hj_2
                        if (tagSize < 10) {
                            throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes",
                                    tagSize))
                        }
                        // The hash types are compared by identity. Any value other than the five
                        // listed reaches Failures.fail instead of throwing
                        // GeneralSecurityException.
                        if (hashType === hj_2.b) {
                            if (tagSize > 20) {
                                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1",
                                        tagSize))
                            }
                        } else if (hashType === hj_2.c) {
                            if (tagSize > 28) {
                                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224",
                                        tagSize))
                            }
                        } else if (hashType === hj_2.d) {
                            if (tagSize > 32) {
                                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256",
                                        tagSize))
                            }
                        } else if (hashType === hj_2.e) {
                            if (tagSize > 48) {
                                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384",
                                        tagSize))
                            }
                        } else {
                            if (hashType !== hj_2.f) {
                                Failures.fail("unknown hash type; must be SHA256, SHA384 or SHA512")
                                return null
                            }
                            if (tagSize > 64) {
                                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512",
                                        tagSize))
                            }
                        }
                        // The constructor receives the variant before the hash type, which is the
                        // reverse of their slot order.
                        return ij_2(first as Int?, second as Int?, fourth as p7_2?, third as hj_2?)
                    }
                    Failures.fail("variant is not set")
                    return null
                }
                Failures.fail("hash type is not set")
                return null
            }
            Failures.fail("tag size is not set")
            return null
        }
        Failures.fail("key size is not set")
        return null
    }

    /**
     * Sets the IV size back to 12 bytes without the check that setIvSize applies.
     */
    fun resetIvSize() {
        second = 12
    }

    /**
     * Only 12 or 16 bytes are accepted, for example 16 is stored while 8 throws. An accepted value
     * replaces any earlier one in second.
     */
    @Throws(GeneralSecurityException::class)
    fun setIvSize(ivSize: Int) {
        if (ivSize != 12 && ivSize != 16) {
            throw GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes",
                    ivSize))
        }
        second = ivSize
    }

    /**
     * Both kind branches accept only 16, 24 or 32 and store the value in first. For example 20
     * throws InvalidAlgorithmParameterException and leaves first unchanged.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySize: Int) {
        when (kind) {
            6 -> {
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize))
                }
                first = keySize
                return
            }
            else -> {
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize))
                }
                first = keySize
                return
            }
        }
    }

    /**
     * Every kind stores a 16-byte tag size in third.
     */
    fun setDefaultTagSize() {
        when (kind) {
            6 -> {
                third = 16
                return
            }
            else -> {
                third = 16
                return
            }
        }
    }

    /**
     * Overwrites second, third and fourth with the fixed "sqlite_error" code, the message and the
     * error object. first is left as it was.
     */
    override fun setRecordError(error: Any?, message: String?) {
        second = "sqlite_error"
        third = message
        this.fourth = error
    }

    /**
     * Runs under the same lock as releaseReference. The new reference is registered with the
     * ReferenceQueue in third. When the key was already mapped, the old reference loses its strong
     * resource field and is cleared, so it no longer refers to the old resource.
     */
    @Synchronized
    fun cacheReference(key: CacheKey, resource: EngineResource) {
        val reference = ResourceReference(key, resource, third as ReferenceQueue<Any?>)
        val previous = (second as HashMap<Any?, Any?>).put(key, reference) as ResourceReference?
        if (previous != null) {
            previous.resource = null
            previous.clear()
        }
    }

    /**
     * Converts a compat action into a platform Notification.Action and adds it to the builder in
     * second, so only kind 23 instances can call it. Extras are copied, so the action's own bundle
     * is not modified. allowGeneratedReplies is set both on the builder and in the extras.
     */
    fun addAction(action: NotificationAction) {
        if (action.icon == null) {
            val resId = action.iconResId
            if (resId != 0) {
                action.icon = IconCompat.createWithResource(null, "", resId)
            }
        }
        val icon = action.icon
        val allowGeneratedReplies = action.allowGeneratedReplies
        val extras = action.extras
        // A missing icon is created from a non-zero iconResId first. If there is still no icon,
        // the action is built with a null Icon.
        val platformIcon: Icon? = if (icon != null) icon.toIcon(null) else null
        val title = action.title
        val actionIntent = action.actionIntent
        val builder = Notification.Action.Builder(platformIcon, title, actionIntent)
        val remoteInputs = action.remoteInputs
        if (remoteInputs != null) {
            val inputs = arrayOfNulls<RemoteInput>(remoteInputs.size)
            if (remoteInputs.size > 0) {
                val firstInput = remoteInputs[0]
                throw NullPointerException()
            }
            for (input in inputs) {
                builder.addRemoteInput(input)
            }
        }
        val bundle: Bundle
        if (extras != null) {
            bundle = Bundle(extras)
        } else {
            bundle = Bundle()
        }
        // The extras mirror the builder settings under "android.support" keys, with the semantic
        // action fixed at 0.
        bundle.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies)
        builder.setAllowGeneratedReplies(allowGeneratedReplies)
        bundle.putInt("android.support.action.semanticAction", 0)
        // The semantic action, contextual flag and authentication-required flag are applied
        // through the ApiXXImpl helpers only on API 28, 29 and 31 and up respectively.
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 28) {
            Api28Impl.setSemanticAction(builder)
        }
        if (sdk >= 29) {
            Api29Impl.setContextual(builder)
        }
        if (sdk >= 31) {
            Api31Impl.setAuthenticationRequired(builder)
        }
        bundle.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface)
        builder.addExtras(bundle)
        (second as Notification.Builder).addAction(builder.build())
    }

    /**
     * The map entry is removed under the lock in third, and the handler callback is removed after
     * the lock is released. An unknown token yields null and nothing is cancelled.
     */
    fun removeCallback(token: WorkToken) {
        val runnable = synchronized(third as Any) {
            (fourth as LinkedHashMap<Any?, Any?>).remove(token) as Runnable?
        }
        if (runnable != null) {
            (first as DelayScheduler).handler.removeCallbacks(runnable)
        }
    }

    /**
     * Forwards the click to the platform callback. The mode is wrapped through getMenuWrapper and
     * the item is wrapped with the stored context, so the callback sees the same mode wrapper each
     * time.
     */
    override fun onMenuItemClicked(mode: ActionModeBase, item: MenuItem): Boolean {
        return (first as ActionMode.Callback).onActionItemClicked(getMenuWrapper(mode), MenuItemWrapper(second as Context, item as CompatMenuItem))
    }

    /**
     * Removes the map entry under the lock. Returning inside synchronized exits the whole method,
     * so a non-cacheable reference is only unmapped. A cacheable one with a null resource also
     * returns. Otherwise the resource is rewrapped and reported to the listener in fourth outside
     * the lock.
     */
    fun releaseReference(reference: ResourceReference) {
        val resource = synchronized(this) {
            (second as HashMap<Any?, Any?>).remove(reference.key)
            if (!reference.cacheable) {
                return
            }
            reference.resource
        } ?: return
        val released = EngineResource(resource, true, false, reference.key, fourth as ResourceListener)
        (fourth as ResourceListener).onResourceReleased(reference.key, released)
    }

    /**
     * Kind 12 fetches its dependencies from the four providers and builds a WorkScheduler. Any
     * other kind requires third to be a DataHolder whose get() yields a WorkScheduler, such as a
     * kind 12 instance. From that it builds a kind 13 DataHolder with executor, store, scheduler
     * and guard. Each call creates new objects.
     */
    override fun get(): Any? {
        when (kind) {
            12 -> {
                val context = (first as Provider).get() as Context
                val eventStore = (second as Provider).get() as EventStore
                val config = (third as ConfigProvider).get() as SchedulerConfig
                val clock = (fourth as Provider).get() as Clock
                return WorkScheduler(context, eventStore, config, 17)
            }
            else -> {
                val executor = (first as Provider).get() as Executor
                val eventStore = (second as Provider).get() as EventStore
                val scheduler = (third as DataHolder).get() as WorkScheduler
                val guard = (fourth as Provider).get() as SyncGuard
                return DataHolder(executor, eventStore, scheduler, guard, 13)
            }
        }
    }

    /**
     * Links one output edge: it derives an OutputTransform from the input resolution and the
     * output config's crop, rotation and mirroring. It must run on the main thread, and the output
     * edge must not be closed.
     */
    fun linkEdge(inputEdge: SurfaceEdge, entry: Map.Entry<*, *>) {
        val outputEdge = entry.value as SurfaceEdge
        Logger.debug("SurfaceProcessorNode", "     -> outputEdge = " + outputEdge)
        val resolution = inputEdge.streamSpec.resolution()
        val cropRect = (entry.key as OutputConfig).cropRect()
        // The camera from second is passed only when the input edge has a camera transform;
        // otherwise the transform gets null.
        val camera = if (inputEdge.hasCameraTransform) second as CameraInternal? else null
        val rotationDegrees = (entry.key as OutputConfig).rotationDegrees()
        val mirroring = (entry.key as OutputConfig).mirroring()
        val transform = OutputTransform(resolution, cropRect, camera, rotationDegrees, mirroring)
        val format = (entry.key as OutputConfig).format()
        Threads.checkMainThread()
        outputEdge.checkNotClosed()
        // An output edge can be linked only once. A second call fails the state check before
        // linked is set.
        Preconditions.checkState(!outputEdge.linked, "Consumer can only be linked once.")
        outputEdge.linked = true
        val surface = outputEdge.settableSurface
        // Once the edge's surface future completes, LinkTask runs on the main executor, and
        // EdgeCallback receives the outcome there too.
        FutureUtils.addCallback(FutureUtils.transformAsync(surface.getSurface(), LinkTask(outputEdge, surface, format, transform, null), CameraExecutors.mainThreadExecutor()), EdgeCallback(this, outputEdge, 5),
                CameraExecutors.mainThreadExecutor())
    }

    /**
     * Completes the future completer in first with a null value when encoding stops.
     */
    override fun onEncodeStop() {
        (first as androidx.concurrent.futures.k_2).b(null)
    }

    /**
     * Encoder errors reach the consumer only while the recorder has no audioErrorCause. Once one
     * is recorded, later errors are dropped.
     */
    override fun onStatus(error: EncodeError) {
        if ((fourth as VideoRecorder).audioErrorCause == null) {
            (second as ErrorConsumer).accept(error)
        }
    }

    override fun k(request: com.google.android.gms.internal.firebase_auth_api.w0_2) {
        when (this.kind) {
            3 -> {
                val response = request as com.google.android.gms.internal.firebase_auth_api.p2_2
                val body = com.google.android.gms.internal.firebase_auth_api.b2_2(first as EmailAuthCredential?,
                        response.b, second as String?)
                val api = this.fourth as pg_2
                val callback = third as com.google.android.gms.internal.firebase_auth_api.o0?
                val client = api.b as com.google.android.gms.internal.firebase_auth_api.x0_2
                val resultCallback = com.google.android.gms.internal.firebase_auth_api.p_2(api,
                        callback, 2, false)
                val requestFactory = client.a
                lh.A(requestFactory.j("/emailLinkSignin", client.g), body, resultCallback,
                        com.google.android.gms.internal.firebase_auth_api.c2_2(),
                        requestFactory.b as com.google.android.gms.common.api.internal.x_2?)
                return
            }
            else -> {
                val response = request as com.google.android.gms.internal.firebase_auth_api.p2_2
                val body = com.google.android.gms.internal.firebase_auth_api.a2(2,
                        response.b, first as String?, second as String?)
                val client = (this.fourth as pg_2).b as com.google.android.gms.internal.firebase_auth_api.x0_2
                val callback = ResultCallback(17, this, third as com.google.android.gms.internal.firebase_auth_api.o0?, false)
                val requestFactory = client.b
                lh.A(requestFactory.j("/accounts/mfaEnrollment:withdraw", client.g), body, callback,
                        com.google.android.gms.internal.firebase_auth_api.a4_2(),
                        requestFactory.b as com.google.android.gms.common.api.internal.x_2?)
                return
            }
        }
    }

    /**
     * Finds the wrapper whose wrapped mode is the same object (===), not just equal. When none
     * matches, it creates one and appends it, so the list grows by one for each new mode.
     */
    fun getMenuWrapper(mode: ActionModeBase): ActionModeWrapper {
        val wrappers = third as ArrayList<Any?>
        val size = wrappers.size
        for (index in 0 until size) {
            val wrapper = wrappers.get(index) as ActionModeWrapper?
            if (wrapper != null && wrapper.wrappedMode === mode) {
                return wrapper
            }
        }
        val wrapper = ActionModeWrapper(second as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    /**
     * Every path closes data exactly once. It is closed after caching or dropping, after a
     * successful write, before rethrowing a write failure, or before the state failure when audio
     * is disabled.
     */
    override fun onAudioData(data: EncodedData) {
        val session = third as RecordingSession?
        val recorder = this.fourth as VideoRecorder
        if (recorder.audioState != AudioState.DISABLED) {
            // Until the muxer exists, audio is copied into the ring buffer, because data is closed
            // right after. The muxer starts only after the first video data has arrived. While
            // stopping, audio is dropped instead of cached.
            if (recorder.muxer == null) {
                if (!recorder.stopping) {
                    recorder.audioRingBuffer.enqueue(CopiedEncodedData(data))
                    if (recorder.firstVideoData != null) {
                        Logger.debug("Recorder", "Received audio data. Starting muxer...")
                        recorder.startMuxer(session)
                    } else {
                        Logger.debug("Recorder",
                                "Cached audio data while we wait for video keyframe before starting muxer.")
                    }
                } else {
                    Logger.debug("Recorder", "Drop audio data since recording is stopping.")
                }
                data.close()
                return
            }
            // If the write throws, a failure from close is attached as suppressed and the original
            // error is rethrown.
            try {
                recorder.writeAudioData(data, session)
            } catch (error: Throwable) {
                try {
                    data.close()
                } catch (closeError: Throwable) {
                    error.addSuppressed(closeError)
                }
                throw error
            }
            data.close()
            return
        }
        data.close()
        Problems.failState("Audio is not enabled but audio encoded data is being produced.")
    }

    /**
     * Each framework menu is wrapped once and the wrapper is cached in the map in fourth. The menu
     * must be a MenuImpl the first time it is seen. prepareActionMode shares the same cache.
     */
    override fun createActionMode(mode: ActionModeBase, menu: Menu): Boolean {
        val callback = first as ActionMode.Callback
        val wrapper = getMenuWrapper(mode)
        val menus = this.fourth as CompactMap<Any?, Any?>
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(second as Context, menu as MenuImpl)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    /**
     * On Android, mapLibraryName("flutter") gives "libflutter.so". getDir with mode 0 creates the
     * app-private "lib" directory when needed; the file itself is not created.
     */
    fun getNativeLibraryFile(context: Context): File {
        val name = System.mapLibraryName("flutter")
        return File(context.getDir("lib", 0), name)
    }

    /**
     * Same wrapper lookup as createActionMode, forwarded to onPrepareActionMode.
     */
    override fun prepareActionMode(mode: ActionModeBase, menu: Menu): Boolean {
        val callback = first as ActionMode.Callback
        val wrapper = getMenuWrapper(mode)
        val menus = this.fourth as CompactMap<Any?, Any?>
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(second as Context, menu as MenuImpl)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(wrapper, wrappedMenu)
    }

    /**
     * The formatted message is passed on only when a LogSink is set in fourth. Otherwise the
     * formatting work is discarded.
     */
    fun logFormatted(format: String, vararg args: Any?) {
        // Locale.US keeps number formatting independent of the device locale. For example, "%.1f"
        // with 2.5 gives "2.5" rather than "2,5".
        val message = String.format(Locale.US, format, *args)
        if (fourth as LogSink? != null) {
            FlutterJNI.a(message)
        }
    }

    /**
     * Passes the same cached mode wrapper used by the other callbacks.
     */
    override fun destroyActionMode(mode: ActionModeBase) {
        (first as ActionMode.Callback).onDestroyActionMode(getMenuWrapper(mode))
    }

    /**
     * Makes the context in second current, using the surface in third as both the draw and read
     * surface on the display in first. A false result reports the failure.
     */
    fun makeEglCurrent() {
        val display = first as EGLDisplay?
        val surface = third as EGLSurface?
        if (EGL14.eglMakeCurrent(display, surface, surface, second as EGLContext?)) {
            return
        }
        com.google.firebase.c_2.g("eglMakeCurrent failed")
    }

    /**
     * Stores the result in first, replacing whatever the constructor put there.
     */
    override fun success(result: Any?) {
        first = result
    }

    override fun setRecorderListener(config: EncoderOutputConfig) {
        (fourth as VideoRecorder).audioOutputConfig = config
    }

    /**
     * Releases the current binding on the same display by making no surface and no context
     * current.
     */
    fun releaseEglCurrent() {
        val display = first as EGLDisplay?
        val surface = EGL14.EGL_NO_SURFACE
        if (EGL14.eglMakeCurrent(display, surface, surface, EGL14.EGL_NO_CONTEXT)) {
            return
        }
        com.google.firebase.c_2.g("eglMakeCurrent failed")
    }

    /**
     * Kind 17 tears down EGL: surface, context, thread, then the display. The Surface in fourth is
     * released whether or not the display was valid. Any other kind releases the processor in
     * first and then posts a ReleaseTask to the main thread.
     */
    fun releaseEglResources() {
        when (kind) {
            17 -> {
                // A display already reset to EGL_NO_DISPLAY skips the EGL calls.
                if (!Objects.equals(first as EGLDisplay?, EGL14.EGL_NO_DISPLAY)) {
                    EGL14.eglDestroySurface(first as EGLDisplay?, third as EGLSurface?)
                    EGL14.eglDestroyContext(first as EGLDisplay?, second as EGLContext?)
                    EGL14.eglReleaseThread()
                    EGL14.eglTerminate(first as EGLDisplay?)
                }
                (fourth as Surface).release()
                // The slots are reset to the EGL "no" sentinels, so a later call skips the EGL
                // teardown block.
                first = EGL14.EGL_NO_DISPLAY
                second = EGL14.EGL_NO_CONTEXT
                third = EGL14.EGL_NO_SURFACE
                fourth = null
                return
            }
            else -> {
                (first as SurfaceProcessor).release()
                Threads.runOnMain(ReleaseTask(this, 25))
                return
            }
        }
    }

    /**
     * Returns a (format, status) tuple. Null sources give an empty format with ABSENT. Any source
     * whose format is incomplete is decoded until the codec reports a full output format. A
     * failure to create the decoder, or a format that stays incomplete, gives null. If formats are
     * found, they are combined by the strategy.
     */
    fun resolveTrack(type: TrackType, strategy: TrackStrategy, sources: List<*>?): Tuple? {
        (first as TaggedLogger)
                .log(StringBuilder("resolveTrack(").append(type).append("), sources=")
                .append(sources?.size).append(", strategy=")
                .append(strategy::class.simpleName as Any?).toString())
        if (sources == null) {
            val format = MediaFormat()
            val status = TrackStatus.ABSENT
            return Tuple(format, status)
        }
        FormatProvider()
        val formats = ArrayList<MediaFormat>()
        for (item in sources) {
            val source = item as DataSource
            var format: MediaFormat? = source.getTrackFormat(type)
            // Formats that are already complete skip decoding. A source with no track of this type
            // returns null and adds nothing.
            if (format != null && !FormatProvider.isComplete(type, format)) {
                source.selectTrack(type)
                val codec: MediaCodec
                try {
                    // The decoder is chosen by the format's "mime" value; the !! throws when the
                    // key is missing. Only an IOException from creation or configuration is
                    // caught, and it makes the method return null.
                    codec = MediaCodec.createDecoderByType(format.getString("mime")!!)
                    codec.configure(format, null, null, 0)
                } catch (e: IOException) {
                    okhttp3.a_2.k("Can't decode this track", e)
                    return null
                }
                codec.start()
                val buffers = CodecBuffers(codec)
                val info = MediaCodec.BufferInfo()
                val chunk = Chunk()
                format = null
                // Each pass first polls for an output format. If none is ready, it feeds at most
                // one chunk and polls again. If the source runs out of data before a format
                // appears, the codec is released and null is returned.
                while (true) {
                    if (format == null) {
                        format = FormatProvider.pollOutputFormat(codec, buffers, info)
                        if (format == null) {
                            if (!source.canReadTrack(type)) {
                                codec.stop()
                                codec.release()
                                com.google.firebase.c_2.g("This should never happen!")
                                return null
                            }
                            // A timeout of 0 makes dequeueInputBuffer return a negative index at
                            // once when no buffer is free. In that case nothing is read and the
                            // loop polls again.
                            val inputIndex = codec.dequeueInputBuffer(0L)
                            if (inputIndex >= 0) {
                                chunk.buffer = buffers.codec.getInputBuffer(inputIndex)
                                source.readTrack(chunk)
                                codec.queueInputBuffer(inputIndex, chunk.buffer.position(), chunk.buffer.remaining(), chunk.timeUs,
                                        if (chunk.keyframe) 1 else 0)
                            }
                            format = null
                        }
                        continue
                    }
                    // After the format is found, the codec is released and the source is
                    // deinitialized and initialized again. The data read while probing is not
                    // kept.
                    codec.stop()
                    codec.release()
                    source.deinitialize()
                    source.initialize()
                    // The failure message lists which keys are present. Video reports width,
                    // height and frame rate; audio reports channel count and sample rate.
                    if (!FormatProvider.isComplete(type, format)) {
                        var message = "Could not get a complete format! hasMimeType:" + format.containsKey("mime")
                        if (type != TrackType.VIDEO) {
                            if (type == TrackType.AUDIO) {
                                message = Builders.startWith(Builders.startWith(message, " hasChannels:")
                                        .append(format.containsKey("channel-count")).toString(), " hasSampleRate:")
                                        .append(format.containsKey("sample-rate")).toString()
                            }
                        } else {
                            message = Builders.startWith(Builders.startWith(Builders.startWith(message, " hasWidth:").append(format.containsKey("width"))
                                    .toString(), " hasHeight:").append(format.containsKey("height")).toString(),
                                    " hasFrameRate:").append(format.containsKey("frame-rate")).toString()
                        }
                        com.google.firebase.c_2.g(message)
                        return null
                    }
                    break
                }
            }
            if (format != null) {
                formats.add(format)
            }
        }
        val size = formats.size
        // When no source produced a format, the track counts as ABSENT.
        if (size == 0) {
            val format = MediaFormat()
            val status = TrackStatus.ABSENT
            return Tuple(format, status)
        }
        // The sources must agree on whether they have this track. Example: three sources with
        // audio in only two give 2 ≠ 3, so IllegalStateException is thrown.
        if (size != sources.size) {
            val message = "Of all " + type + " sources, some have a " + type + " track, some don't."
            throw IllegalStateException(message)
        }
        val format = MediaFormat()
        // The strategy fills the empty output format from all source formats and returns the track
        // status.
        val status = strategy.createOutputFormat(formats, format)
        return Tuple(format, status)
    }

    /**
     * Maps the token to a TimeoutTask under the lock in third. A second call with the same token
     * replaces the map entry, so removeCallback only finds the newest task.
     */
    fun scheduleTimeout(token: WorkToken) {
        val task = TimeoutTask(0, this, token)
        synchronized(third as Any) {
            val previous = (fourth as LinkedHashMap<Any?, Any?>).put(token, task) as Runnable?
        }
        // 90 minutes
        (first as DelayScheduler).handler.postDelayed(task, 5400000L)
    }

    /**
     * Must run on the main thread. Each call replaces third with a new ProcessorOutput, then
     * builds one output SurfaceEdge per config. It sends the input surface request to the
     * processor and links every output edge. The output is closed when the input edge closes.
     */
    fun transformSurfaces(input: ProcessorInput): ProcessorOutput? {
        val processor = first as SurfaceProcessor?
        Threads.checkMainThread()
        val prefix = TextUtil.join("[", this.fourth as String?, "] ")
        val processorName = processor.toString()
        val inputEdge = input.inputEdge
        Logger.debug("SurfaceProcessorNode", prefix + "SurfaceProcessorNode Transform (Processor=" + processorName + "\n   inputEdge = " + inputEdge)
        val outputConfigs = input.outputConfigs
        val iterator = outputConfigs.iterator()
        while (iterator.hasNext()) {
            Logger.debug("SurfaceProcessorNode", "   outputConfig = " + (iterator.next() as OutputConfig))
        }
        // A null size for any config returns null partway through, leaving the entries built so
        // far in third.
        third = ProcessorOutput()
        for (item in outputConfigs) {
            val config = item as OutputConfig
            val outputs = third as ProcessorOutput
            val cropRect = config.cropRect()
            val rotationDegrees = config.rotationDegrees()
            val mirroring = config.mirroring()
            val sensorTransform = inputEdge.sensorToBufferTransform
            val inputCropRect = inputEdge.cropRect
            // The output transform is the input's sensor-to-buffer matrix followed by the mapping
            // from the crop rect to the output size, with rotation and mirroring applied.
            val transform = Matrix(sensorTransform)
            val cropTransform = TransformUtils.rectToRect(RectF(cropRect), TransformUtils.sizeToRectF(config.size()), rotationDegrees, mirroring)
            transform.postConcat(cropTransform)
            // The crop, rotated, must match the output's aspect ratio. Example: a 1920x1080 crop
            // rotated 90 becomes 1080x1920, which fits a 720x1280 output but fails for 1280x720.
            Preconditions.checkArgument(TransformUtils.isAspectRatioMatching(TransformUtils.rotateSize(rotationDegrees, TransformUtils.rectSize(cropRect)), config.size()))
            val outputCropRect: Rect
            // When the config respects the input crop, its crop must contain the input crop. The
            // input crop is then mapped into output coordinates and rounded. Otherwise the whole
            // output is used.
            if (config.respectsInputCropRect()) {
                Preconditions.checkArgumentWithMessage(config.cropRect().contains(inputCropRect), "Output crop rect " + config.cropRect() + " must contain input crop rect " + inputCropRect)
                outputCropRect = Rect()
                val mapped = RectF(inputCropRect)
                cropTransform.mapRect(mapped)
                mapped.round(outputCropRect)
            } else {
                val outputSize = config.size()
                val width = outputSize.width
                val height = outputSize.height
                outputCropRect = Rect(0, 0, width, height)
            }
            val specBuilder = inputEdge.streamSpec.toBuilder()
            val size = config.size()
            if (size != null) {
                specBuilder.resolution = size
                val streamSpec = specBuilder.build()
                val targets = config.targets()
                val format = config.format()
                // The remaining rotation is the input rotation minus the config's rotation, for
                // example 90 - 90 = 0. The edge is mirrored only when the two mirroring flags
                // differ.
                val rotation = inputEdge.rotationDegrees - rotationDegrees
                val mirrored = inputEdge.mirroring != mirroring
                (outputs as MutableMap<Any?, Any?>).put(config, SurfaceEdge(targets, format, streamSpec, transform, false, outputCropRect, rotation, -1, mirrored))
                continue
            }
            okhttp3.a_2.i("Null resolution")
            return null
        }
        try {
            // A ProcessingException while creating or sending the request is logged, not rethrown,
            // and the output edges are still linked below. A released processor gets
            // willNotProvideSurface instead.
            val request = inputEdge.createSurfaceRequest(second as CameraInternal?, true)
            if (processor!!.released.get()) {
                request.willNotProvideSurface()
            } else {
                processor.executeSafely(ProcessorTask(3, processor, request), SurfaceRequestTask(request, 1))
            }
        } catch (exception: ProcessingException) {
            Logger.error("SurfaceProcessorNode", "Failed to send SurfaceRequest to SurfaceProcessor.", exception)
        }
        // Each output edge is linked and gets an invalidation listener tied to this node and its
        // input edge.
        for (entry in (third as ProcessorOutput).entries) {
            linkEdge(inputEdge, entry)
            (entry.value as SurfaceEdge).addOnInvalidatedListener(EdgeListener(this, inputEdge, entry, 5))
        }
        val outputs = third as ProcessorOutput
        // The closer registered on the input edge takes the current output map.
        val closer = OutputCloser(outputs, 4)
        inputEdge.closeListeners.add(closer)
        return third as ProcessorOutput
    }

    /**
     * The slots hold the parameters (first), two key objects (second, third) and an optional id
     * requirement (fourth). The key material is checked first. Then parameters.a and parameters.b
     * must equal the byte lengths of the two keys' material. Then the id requirement must be
     * present exactly when parameters.a() is true.
     */
    fun buildKey(): m8_2? {
        val parameters = first as s8_2?
        if (parameters != null) {
            val aesKey = second as pg_2?
            if (aesKey != null) {
                val hmacKey = third as pg_2?
                if (hmacKey != null) {
                    // The two sizes are checked in order: a mismatch in the first key is reported
                    // before any check of the second key.
                    if (parameters.a == (aesKey.b as com.google.android.gms.internal.firebase_auth_api.l_2).a.size) {
                        if (parameters.b == (hmacKey.b as com.google.android.gms.internal.firebase_auth_api.l_2).a.size) {
                            if (parameters.a() && this.fourth as Int? == null) {
                                Failures.fail("Cannot create key without ID requirement with parameters with ID requirement")
                                return null
                            }
                            if (!(first as s8_2).a() && this.fourth as Int? != null) {
                                Failures.fail("Cannot create key with ID requirement with parameters without ID requirement")
                                return null
                            }
                            // The output prefix depends on the variant. p7_2.z uses the fixed
                            // wh.a, while p7_2.y and p7_2.x derive it from the id in fourth. Any
                            // other variant fails.
                            val variant = (first as s8_2).e
                            val outputPrefix: com.google.android.gms.internal.firebase_auth_api.l_2
                            if (variant === p7_2.z) {
                                outputPrefix = wh.a
                            } else if (variant === p7_2.y) {
                                outputPrefix = wh.a(this.fourth as Int?)
                            } else {
                                if (variant !== p7_2.x) {
                                    Problems.failUnknown("Unknown AesCtrHmacAeadParameters.Variant: " + variant)
                                    return null
                                }
                                outputPrefix = wh.b(this.fourth as Int?)
                            }
                            return m8_2(first as s8_2?, second as pg_2?, third as pg_2?, outputPrefix, this.fourth as Int?)
                        }
                        Failures.fail("HMAC key size mismatch")
                        return null
                    }
                    Failures.fail("AES key size mismatch")
                    return null
                }
            }
            Failures.fail("Cannot build without key material")
        } else {
            Failures.fail("Cannot build without parameters")
        }
        return null
    }

    /**
     * Both kinds convert the message through zzaq.zza and hand the resulting status to the
     * callback in third.
     */
    override fun zza(message: String?) {
        when (kind) {
            3 -> {
                val status = zzaq.zza(message)
                (third as com.google.android.gms.internal.firebase_auth_api.o0).zza(status)
                return
            }
            else -> {
                val status = zzaq.zza(message)
                (third as com.google.android.gms.internal.firebase_auth_api.o0).zza(status)
                return
            }
        }
    }

    companion object {

        /**
         * Reports nothing when the last EGL call succeeded. Otherwise it appends the error code in
         * hex to "operation: EGL error: 0x"; for example 12290 gives "...0x3002".
         */
        @JvmStatic
        fun checkEglError(operation: String) {
            val error = EGL14.eglGetError()
            // 12288 is EGL_SUCCESS
            if (error == 12288) {
                return
            }
            com.google.firebase.c_2.g(TextUtil.appendHex(error, Builders.startWith(operation, ": EGL error: 0x")))
        }
    }
}
