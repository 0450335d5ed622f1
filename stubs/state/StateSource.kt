// Stand-in for a library's R8-renamed state source, as app.dispatch.DispatchTask kind 18 reads it.
package state

class StateSource(val current: Any?)
