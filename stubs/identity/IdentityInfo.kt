// Stand-in for the identity lookup's result, as app.dispatch.DispatchTask kind 21 reads it.
package identity

class IdentityInfo(val id: String?)
