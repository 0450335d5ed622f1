// Stand-in for a request library's R8-renamed handler and callback, as app.dispatch.DispatchTask kinds 2 to 5 use them.
package handlers

import responses.RequestResponse

interface RequestCallback {
    fun onResult(r: RequestResponse?)
    fun onError(e: Any?)
}

fun interface RequestHandler {
    fun callback(): RequestCallback
}
