/*
 * Receives one outcome of an asynchronous computation: a failure cause or a value.
 */
package tasks;

public interface ResultCallback {
    void onFailure(Throwable throwable);

    void onSuccess(Object value);
}
