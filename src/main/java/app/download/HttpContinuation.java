package app.download;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class HttpContinuation extends ji.c_2 {
    public Object result;
    public final HttpDownloader downloader;
    public int label;
    public HttpURLConnection connection;

    public HttpContinuation(HttpDownloader downloader, ji.c_2 completion) {
        super(completion);
        this.downloader = downloader;
    }

    @Override
    public final Object invokeSuspend(Object result) throws IOException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The connection field survives suspension; connect continues from label with this frame.
        return this.downloader.connect(null, this);
    }
}
