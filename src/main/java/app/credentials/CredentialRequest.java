package app.credentials;

import android.os.Bundle;

public abstract class CredentialRequest {
    public final Bundle requestData;
    public final String requestType;

    public CredentialRequest(Bundle bundle, String str) {
        // getClass() throws NullPointerException on a null bundle; str is not checked.
        bundle.getClass();
        this.requestType = str;
        this.requestData = bundle;
    }
}
