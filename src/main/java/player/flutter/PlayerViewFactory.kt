package player.flutter

import android.content.Context
import android.view.View
import eva.VideoPlayer2
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * 创建 pelbenix_player_view：每个视图一个播放器，按 viewId 登记到插件的 players，视图销毁时移除并释放。
 */
class PlayerViewFactory(
    private val plugin: PelbenixPlayerPlugin,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val entry = PlayerEntry(plugin, viewId, VideoPlayer2(context))
        plugin.players[viewId] = entry
        return object : PlatformView {
            override fun getView(): View = entry.player

            override fun dispose() {
                // Only this view's own entry is removed, not one a later view registered under the id.
                plugin.players.remove(viewId, entry)
                entry.dispose()
            }
        }
    }
}
