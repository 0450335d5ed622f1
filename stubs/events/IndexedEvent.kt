// Stand-in for ExoPlayer's R8-renamed indexed listener event, as app.dispatch.DispatchTask kind 14 sends it.
package events

class IndexedEvent(k: Int)
