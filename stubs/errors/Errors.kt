// Stand-in for a request library's R8-renamed errors, as app.dispatch.DispatchTask kinds 4 and 5 pass them.
package errors

open class RequestError : Exception()

open class RequestFault : Exception()
