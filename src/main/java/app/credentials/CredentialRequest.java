package app.credentials;

import android.os.Bundle;

public abstract class CredentialRequest {
    public final Bundle requestData;
    public final String requestType;

    public CredentialRequest(Bundle requestData, String requestType) {
        // getClass() throws NullPointerException on a null bundle; requestType is not checked.
        requestData.getClass();
        this.requestType = requestType;
        this.requestData = requestData;
    }
}
