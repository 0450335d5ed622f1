/*
 * Signs outgoing requests unless their full URL exactly matches one of four ApiPaths entries. Each
 * signed request gets a fresh random UUID nonce and a timestamp, both passed to
 * RequestSigner.sign. It is then resent with X-SV, nonce, timestamp and sign headers that carry
 * the same values used in the signature.
 */
package net.garrimex.core.net.http.util.interceptor.signing;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.garrimex.common.ApiPaths;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <pre>
 *    desc   : auth interceptor to sign some requests.
 * </pre>
 */
public class SigningInterceptor implements Interceptor {

    /**
     * 如果返回的是true，代表本次请求不需要签名
     */
    private boolean isExcludedUrl(String url) {
        List<String> EXCLUDED_URLS = Arrays.asList(
                ApiPaths.EXCLUDED_PATH_1,
                ApiPaths.EXCLUDED_PATH_2,
                ApiPaths.EXCLUDED_PATH_3,
                ApiPaths.EXCLUDED_PATH_4
        );
        // This is an exact match after trimming, against the full URL string including scheme,
        // host and query.
        return EXCLUDED_URLS.contains(url.trim());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        String pathOrUrl = originalRequest.url().toString();

        // Exempt the listed interfaces from signing
        if (isExcludedUrl(pathOrUrl)) {
            return chain.proceed(originalRequest);
        }

        String nonce = UUID.randomUUID().toString();
        long timestamp = TimestampProvider.now();

        // The signature covers the request as received here; the headers added below are not part
        // of it.
        String signMsg = RequestSigner.sign(originalRequest, nonce, timestamp);

        Request.Builder builder = originalRequest.newBuilder();
        builder.addHeader("X-SV", "2.0");
        builder.addHeader("nonce", nonce);
        // This is the same timestamp that went into the signature's key hash, so the two must stay
        // identical.
        builder.addHeader("timestamp", String.valueOf(timestamp));
        builder.addHeader("sign", signMsg);
        Request request = builder.build();
        return chain.proceed(request);
    }

}
