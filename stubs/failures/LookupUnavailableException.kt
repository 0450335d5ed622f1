// Stand-in for the identity lookup's "unavailable" failure, as app.dispatch.DispatchTask kind 21 catches it.
package failures

class LookupUnavailableException : Exception()
