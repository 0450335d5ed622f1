/*
 * Connects Flutter to native video playback: attaching to the engine registers this object as the
 * Pigeon host API, creates the Dart callback channel and registers a view factory that is given
 * this plugin. play and stop find their player in players by view id and do nothing when the id is
 * absent. Failures go back to Dart through reportError.
 */
package player.flutter

import com.pelbenix.player.bridge.PelbenixFlutterApi
import com.pelbenix.player.bridge.PelbenixHostApi
import helper.PlayerHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import java.io.File
import eva.VideoPlayer2

/**
 * Flutter 插件入口。
 *
 * - 在 onAttachedToEngine 时注册 Pigeon Host API 和 PlatformViewFactory
 * - 持有 viewId 到播放器条目的映射
 */
class PelbenixPlayerPlugin : FlutterPlugin, PelbenixHostApi {

    /**
     * Null before attach and after detach, so reportError drops messages at those times.
     */
    var flutterApi: PelbenixFlutterApi? = null

    /** viewId -> PlayerEntry */
    val players = mutableMapOf<Int, PlayerEntry>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        PelbenixHostApi.setUp(binding.binaryMessenger, this)
        flutterApi = PelbenixFlutterApi(binding.binaryMessenger)
        binding.platformViewRegistry.registerViewFactory(
            "pelbenix_player_view",
            PlayerViewFactory(this)
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        PelbenixHostApi.setUp(binding.binaryMessenger, null)
        flutterApi = null
        // Every entry is disposed before the map is cleared, so no player outlives the engine.
        players.values.forEach { it.dispose() }
        players.clear()
    }

    fun reportError(viewId: Int, message: String) {
        flutterApi?.onError(viewId.toLong(), message) {}
    }

    // ---------- Pigeon Host API ----------

    override fun play(viewId: Long, mp4Path: String) {
        // Dart sends Long ids while the map is keyed by Int, so the id is narrowed before lookup.
        val vid = viewId.toInt()
        val entry = players[vid] ?: return
        val player: VideoPlayer2 = entry.player
        val f = File(mp4Path)
        // A missing path or a directory skips playback and reports the file-not-found message
        // instead.
        if (f.exists() && f.isFile) {
            try {
                // These settings are written again before each play call.
                player.normalMp4 = false
                player.videoMode = 3
                player.mute = true
                player.play(f)
            } catch (t: Throwable) {
                entry.plugin.reportError(entry.viewId, t.message ?: t.toString())
            }
            return
        }
        entry.plugin.reportError(entry.viewId, "文件不存在: $mp4Path")
    }

    override fun stop(viewId: Long) {
        val vid = viewId.toInt()
        // Releases the player but keeps its entry in players; an unknown id is ignored.
        players[vid]?.let { PlayerHelper.release(it.player) }
    }
}
