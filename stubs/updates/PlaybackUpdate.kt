// Stand-in for ExoPlayer's R8-renamed playback info update, as app.dispatch.DispatchTask kind 26 reads it.
package updates

class PlaybackUpdate(val acknowledgedCount: Int, val reasonChanged: Boolean, val reason: Int, val info: Any?)
