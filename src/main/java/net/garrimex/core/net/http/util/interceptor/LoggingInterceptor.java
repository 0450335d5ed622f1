/*
 * Logs each HTTP exchange after it completes, without altering the response. It runs the rest of
 * the chain first, then builds a log entry from the request URL, a decoded copy of the POST body,
 * the request headers with authentication masked, and the response body. Requests for static
 * resources, matched by file extension, are skipped. Responses typed as fonts, images or video get
 * a placeholder instead of their body. Any exception while building the entry is printed and
 * swallowed, so a logging failure does not fail the call.
 */
package net.garrimex.core.net.http.util.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.garrimex.core.net.http.util.HttpPayloads;
import net.garrimex.core.net.http.util.cypher.CipherUtil;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.GarriMexLog;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import strings.TextJoiner;
import text.TextFormatter;

public final class LoggingInterceptor implements Interceptor {

    /**
     * Logging interceptor, add/catch the request content
     *
     * @param chain the interceptor chain
     * @return the response，response are not affected by this interceptor.
     *
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        // run the chain, the response are not affected by this interceptor.
        Response originalResponse = chain.proceed(originalRequest);

        try {

            String pathOrUrl = urlPath(originalRequest.url());

            // urlPath already returns "" for an excluded path without a query; a path with a query
            // comes back with a leading space and is checked here, after trimming.
            if (TextUtils.isEmpty(pathOrUrl) || isExcludedUrl(pathOrUrl)) {
                return originalResponse;
            }

            String bodyDecoded = "";
            if ("POST".equals(originalRequest.method()) && originalRequest.body() != null) {
                MediaType mediaType = originalRequest.body().contentType();
                // This tests whether the subtype is a substring of "multipart/form-data": subtype
                // "form-data" skips the body, while "json" reads it.
                if (mediaType != null && !"multipart/form-data".contains(mediaType.subtype())) {
                    byte[] requestBody = HttpPayloads.readBody(originalRequest);
                    bodyDecoded = CipherUtil.decrypt(requestBody);
                    // If the decrypted text yields an empty JSON object and an empty JSON array
                    // from JsonHelper, the raw bytes are logged as text instead. This covers
                    // bodies that were never encrypted.
                    if (JsonHelper.getJsonObject(bodyDecoded).length() == 0 && JsonHelper.getJsonArray(bodyDecoded).length() == 0) {
                        bodyDecoded = new String(requestBody);
                    }
                }
            }

            String responseBody;
            //如果content type是image，font，video，或者url是*.json|aiml|ini， 忽略body，并打印Binary Body Omitted
            if (isBinaryBody(originalResponse, pathOrUrl)) {
                responseBody = "<binary body omitted>";
            } else {
                responseBody = HttpPayloads.readResponseBody(originalResponse);
            }

            // The title is the three status marks, a space, then the full URL.
            String title = buildStatusTitle(originalRequest, originalResponse) + " " + originalRequest.url();

            JSONObject jsonObject = JsonHelper.getJsonObject();
            for (int i = 0; i < originalRequest.headers().size(); i++) {
                String name = originalRequest.headers().name(i);
                // headers(name) returns all values for that name, so a repeated header is joined
                // with commas and put again under the same name on each occurrence.
                String value = TextUtils.join(", ", originalRequest.headers(name));
                // keep the bearer token out of the log
                if ("authentication".equalsIgnoreCase(name)) {
                    value = "Bearer ***";
                }
                JsonHelper.put(jsonObject, name, value);
            }

            GarriMexLog.json(title, bodyDecoded, jsonObject.toString(), responseBody);

        } catch (Exception e) {
            // A failure is only printed; the response from the chain is still returned.
            e.printStackTrace();
        }
        return originalResponse;
    }

    /**
     * Resource paths count as binary. So do responses with a font, image or video top-level type,
     * or with a subtype containing font, ttf, otf or woff; for example, application/font-woff2 is
     * binary. A missing body, type or subtype counts as text.
     */
    private boolean isBinaryBody(Response originalResponse, String pathOrUrl) {
        if (isExcludedUrl(pathOrUrl)) {
            return true;
        }

        if (originalResponse == null || originalResponse.body() == null) {
            return false;
        }

        MediaType mediaType = originalResponse.body().contentType();
        if (mediaType == null) {
            return false;
        }
        String type = mediaType.type();
        String subtype = mediaType.subtype();
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subtype)) {
            return false;
        }
        subtype = subtype.toLowerCase();
        return "font".equalsIgnoreCase(type) ||
                "image".equalsIgnoreCase(type) ||
                "video".equalsIgnoreCase(type) ||
                subtype.contains("font") ||
                subtype.contains("ttf") ||
                subtype.contains("otf") ||
                subtype.contains("woff");
    }

    /**
     * There are three marks, in this order: HTTP success, HTTPS scheme and JSON response. Each is
     * a rocket when its check passes and an exclamation mark otherwise.
     */
    private String buildStatusTitle(Request request, Response originalResponse) {
        return TextJoiner.join(
                HttpPayloads.isSuccessful(originalResponse) ? "🚀" : "❗",
                HttpPayloads.isHttps(request) ? "🚀" : "❗",
                HttpPayloads.isJson(originalResponse) ? "🚀" : "❗");
    }

    private String urlPath(HttpUrl httpUrl) {
        String host = httpUrl.scheme() + "://" + httpUrl.host();
        // host() excludes the port, so a non-default port such as ":8080" stays at the front of
        // the result.
        String path = httpUrl.toString().replace(host, "");
        if (path.contains("?")) {
            return " ".concat(path.substring(0, path.indexOf("?")));
        } else if (isExcludedUrl(path)) {
            return "";
        } else {
            return path;
        }
    }

    /**
     * Provide an exemption service for the service interface address, which is a Path path
     */
    private boolean isExcludedUrl(String url) {
        url = url.trim();
        List<String> EXCLUDED_URLS = Arrays.asList(new String[0]);
        final String RESOURCES_PATTERN = ".*\\.(json|aiml|ini|jpg|jpeg|png|mp4|ttf|otf|woff|woff2)$";
        for (String key : EXCLUDED_URLS) {
            if (key.contains(url)) {
                return true;
            }
        }
        // Otherwise TextFormatter.matches decides against the pattern of data, image, video and
        // font extensions, so any trimmed path ending in one of them, such as "/a/logo.png", is
        // excluded.
        return TextFormatter.matches(RESOURCES_PATTERN, url);
    }

}
