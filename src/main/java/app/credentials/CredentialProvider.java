/*
 * Contract for a credential provider. It reports whether it is available on the device and handles
 * clear and get requests. Each request takes a CancellationSignal, an Executor and a
 * CredentialCallback for the outcome.
 */
package app.credentials;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

public interface CredentialProvider {
    boolean isAvailableOnDevice();

    void onClearCredential(ClearCredentialRequest clearCredentialRequest, CancellationSignal cancellationSignal, Executor executor, CredentialCallback credentialCallback);

    void onGetCredential(Context context, GetCredentialRequest getCredentialRequest, CancellationSignal cancellationSignal, Executor executor, CredentialCallback credentialCallback) throws PackageManager.NameNotFoundException;
}
