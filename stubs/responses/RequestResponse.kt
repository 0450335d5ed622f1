// Stand-in for a request library's R8-renamed response, as app.dispatch.DispatchTask kind 2 passes it.
package responses

class RequestResponse
