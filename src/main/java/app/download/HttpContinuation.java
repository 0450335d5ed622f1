/*
 * Holds the suspended state of HttpDownloader.connect, keeping the HttpURLConnection in a field
 * across the suspension, and re-enters connect when completed.
 */
package app.download;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class HttpContinuation extends ContinuationImpl {
    public Object result;
    public final HttpDownloader downloader;
    public int label;
    public HttpURLConnection connection;

    public HttpContinuation(HttpDownloader downloader, Continuation completion) {
        super(completion);
        this.downloader = downloader;
    }

    // No throws clause: a Kotlin invokeSuspend declares none, so the override may not add IOException.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The null argument is a placeholder; with the sign bit set in label, the connection to
        // continue with stays in the connection field of this object.
        return this.downloader.connect(null, this);
    }
}
