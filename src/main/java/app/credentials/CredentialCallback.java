/*
 * Callback that receives either an error object or a result object from a credential operation.
 */
package app.credentials;

public interface CredentialCallback {
    void onError(Object error);

    void onResult(Object result);
}
