// Stand-in for a library's R8-renamed surface event, as app.dispatch.DispatchTask kind 20 passes it.
package surfaces

class SurfaceEvent
