// Stand-in for the EVA player library (helper.PlayerHelper): releases a player.
package helper

import eva.VideoPlayer2

object PlayerHelper {
    fun release(player: VideoPlayer2) {
        player.stopPlay()
    }
}
