// Stand-in for a library's R8-renamed status relay, as app.dispatch.DispatchTask kind 0 uses it.
package bridge

class StatusRelay(var listener: Any?)
