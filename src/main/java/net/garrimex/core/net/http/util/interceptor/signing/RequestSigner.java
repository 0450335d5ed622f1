/*
 * Builds a request signature from the app id, a nonce, a timestamp and the request's own content.
 * GET requests add their encoded query string, and every other method adds its non-multipart body
 * as "body=…". A hash of the app key plus the timestamp is appended, and CipherUtil.hash hashes
 * the whole message once more.
 */
package net.garrimex.core.net.http.util.interceptor.signing;

import android.text.TextUtils;

import net.garrimex.common.AppInfo;
import net.garrimex.core.net.http.util.HttpPayloads;
import net.garrimex.core.net.http.util.cypher.CipherUtil;

import okhttp3.MediaType;
import okhttp3.Request;

/**
 * <pre>
 *    desc   : Http请求签名生成器
 * </pre>
 */
public abstract class RequestSigner {

    /**
     * sign the given request and return the signature
     *
     * @param request the OkHttp request
     * @return the signature of the request
     */
    public static String sign(final Request request, String nonce, long timestamp) {

        // The message starts "appId=a&nonce=n&timestamp=5&" for appId "a", nonce "n" and timestamp
        // 5. The encoded query or the body follows.
        StringBuilder msg = new StringBuilder();
        appendKeyValue(msg, "appId", AppInfo.appId);
        appendKeyValue(msg, "nonce", nonce);
        appendKeyValue(msg, "timestamp", String.valueOf(timestamp));

        // toUpperCase sends a lowercase "get" to the GET branch; PUT, DELETE and any other method
        // share the body branch with POST.
        String method = request.method().toUpperCase();
        switch (method) {
            case "GET":
                appendQueryValue(msg, request.url().query());
                break;

            case "POST":
            default:
                appendBody(msg, request);
                break;

        }

        // The key part is hashed on its own first: key "k" and timestamp 5 hash "k5". That digest
        // is appended straight after the last "&" or the query or body text, with no separator.
        String hashAppKey = CipherUtil.hash(AppInfo.appKey + timestamp);
        String bodyHash = msg.toString() + hashAppKey;
        return CipherUtil.hash(bodyHash);
    }

    private static void appendBody(StringBuilder msg, Request request) {
        if (request.body() != null) {
            MediaType mediaType = request.body().contentType();
            // As in logging, a subtype that is a substring of "multipart/form-data", such as
            // "form-data", is left out of the message.
            if (mediaType != null && !"multipart/form-data".contains(mediaType.subtype())) {
                String body = HttpPayloads.readBodyString(request);
                // An empty body adds nothing, so the message then ends with "timestamp=…&".
                if (!TextUtils.isEmpty(body)) {
                    msg.append("body=").append(body);
                }
            }
        }
    }

    private static void appendQueryValue(StringBuilder msg, String query) {
        // url().query() is null for a URL without a query; whatever QueryEncoder returns is
        // appended only when non-empty.
        String queryValue = QueryEncoder.encode(query);
        if (!TextUtils.isEmpty(queryValue)) {
            msg.append(queryValue);
        }
    }

    private static void appendKeyValue(StringBuilder msg, String key, String value) {
        msg.append(key).append("=").append(value).append("&");
    }

}
