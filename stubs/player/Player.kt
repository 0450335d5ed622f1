// Stand-in for ExoPlayer's R8-renamed player internals, as app.dispatch.DispatchTask kinds 12 to 15 and 26 use them.
package player

import media.TrackFormat
import media.VideoDimensions
import periods.PeriodId

open class Timeline {
    open fun isEmpty(): Boolean = true

    open fun fillPeriod(uid: Any?, p: Period) {}
}

/** A timeline made of its children; empty when it has none. */
class CompositeTimeline(val children: Array<Any?>) : Timeline() {
    override fun isEmpty(): Boolean = children.isEmpty()

    override fun fillPeriod(uid: Any?, p: Period) {
        for (child in children) (child as? Timeline)?.fillPeriod(uid, p)
    }
}

class Period {
    var offsetUs: Long = 0L
}

class TimelineHolder {
    var timeline: Any? = null
}

class PlaybackSnapshot(val timeline: Timeline, val periodId: PeriodId, val startPositionUs: Long, val positionUs: Long)

class PeriodQueue {
    var readingPeriod: Any? = null
}

class CounterSet

class DecoderStats

class FormatDetails

class CountersEvent(val t: Any?, val c: CounterSet, val k: Int)

class VideoSizeEvent(val d: VideoDimensions?)

/** The player's listeners: none are added here, so an event reaches no one. */
class ListenerSet {
    fun sendEvent(id: Int, e: Any?) {
    }
}

/** Analytics collector: event times are the current time and the period they are for. */
class EventCollector(val listeners: ListenerSet) {
    val periodQueue = PeriodQueue()

    fun currentEventTime(): Any? = eventTimeFor(periodQueue.readingPeriod as PeriodId?)

    fun eventTimeFor(p: PeriodId?): Any? = System.currentTimeMillis() to p

    fun send(t: Any?, id: Int, e: Any?) {
        listeners.sendEvent(id, e)
    }
}

class PlayerCore(val holders: List<Any?>) {
    var statsListener: Any? = null
    var videoDimensions: VideoDimensions? = null
    val listeners = ListenerSet()
    var trackFormat: TrackFormat? = null
    val collector = EventCollector(listeners)
    var pendingUpdates: Int = 0
    var pendingReason: Int = 0
    var hasPendingReason: Boolean = false
    var playbackSnapshot = PlaybackSnapshot(Timeline(), PeriodId(Any()), 0L, 0L)
    var maskedIndex: Int = -1
    var maskedPositionMs: Long = 0L
    val period = Period()

    fun currentIndex(): Int = if (maskedIndex == -1) 0 else maskedIndex

    /** Takes the snapshot as the current one. */
    fun applySnapshot(s: PlaybackSnapshot, a: Int, b: Boolean, r: Int, p: Long, i: Int, c: Boolean) {
        playbackSnapshot = s
    }
}
