// Stand-in for androidx.credentials' ClearCredentialStateRequest (used as a type only).
package app.credentials;

public final class ClearCredentialRequest {
}
