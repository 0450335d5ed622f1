// Stand-in for the Agora RTM SDK (not served): result of an asynchronous call.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
