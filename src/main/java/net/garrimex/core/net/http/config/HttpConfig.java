package net.garrimex.core.net.http.config;

import okhttp3.MediaType;

public final class HttpConfig {
    /** Content type of encrypted request bodies. */
    public static final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("application/octet-stream");

    private HttpConfig() {
    }
}
