package net.garrimex.core.net.http.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/** Reads request and response bodies without consuming what the call still needs. */
public final class HttpPayloads {
    private HttpPayloads() {
    }

    /** The request body bytes; empty when there is no body. */
    public static byte[] readBody(Request request) {
        if (request.body() == null) {
            return new byte[0];
        }
        try {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            return buffer.readByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static String readBodyString(Request request) {
        return new String(readBody(request), StandardCharsets.UTF_8);
    }

    /** Peeks the body, so the caller still gets the whole response. */
    public static String readResponseBody(Response response) {
        try {
            return response.peekBody(Long.MAX_VALUE).string();
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean isSuccessful(Response response) {
        return response != null && response.isSuccessful();
    }

    public static boolean isHttps(Request request) {
        return request.isHttps();
    }

    public static boolean isJson(Response response) {
        if (response == null || response.body() == null) {
            return false;
        }
        MediaType type = response.body().contentType();
        return type != null && type.subtype().toLowerCase().contains("json");
    }
}
