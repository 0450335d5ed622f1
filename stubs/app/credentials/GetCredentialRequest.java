// Stand-in for androidx.credentials' GetCredentialRequest (used as a type only).
package app.credentials;

public final class GetCredentialRequest {
}
