// Stand-in for ExoPlayer's R8-renamed format and video size, as app.dispatch.DispatchTask kinds 11, 13 to 15 pass them.
package media

class TrackFormat

class VideoDimensions
