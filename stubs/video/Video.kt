// Stand-in for ExoPlayer's R8-renamed video listener relays, as app.dispatch.DispatchTask kinds 11 to 15 use them.
package video

import media.VideoDimensions
import player.PlayerCore

fun interface VideoListener {
    fun onVideoSizeChanged(d: VideoDimensions?)
}

class VideoOutput(val listener: VideoListener)

class ForwarderRelay(val player: PlayerCore)

class PlayerEventForwarder(val relay: ForwarderRelay)
