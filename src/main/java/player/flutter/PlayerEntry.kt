/*
 * Ties a platform view id to its player; dispose releases that player through PlayerHelper.
 */
package player.flutter

import eva.VideoPlayer2
import helper.PlayerHelper

/**
 * 一个播放视图：viewId、它的播放器，以及回报错误的插件。
 */
class PlayerEntry(
    val plugin: PelbenixPlayerPlugin,
    val viewId: Int,
    val player: VideoPlayer2,
) {
    fun dispose() {
        PlayerHelper.release(player)
    }
}
