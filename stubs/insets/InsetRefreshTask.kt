// Stand-in for a library's R8-renamed inset task, as app.dispatch.DispatchTask kind 1 passes it.
package insets

class InsetRefreshTask
