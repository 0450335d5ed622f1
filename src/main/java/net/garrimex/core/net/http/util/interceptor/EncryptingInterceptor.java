/*
 * Encrypts POST bodies before they go out, except in debug builds or when the request's full URL
 * exactly matches one of five ApiPaths entries. The body bytes are read, passed through
 * CipherUtil.encrypt and sent as a new body typed HttpConfig.MEDIA_OBJECT_STREAM; every other
 * request passes through unchanged.
 */
package net.garrimex.core.net.http.util.interceptor;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.garrimex.common.ApiPaths;
import net.garrimex.common.AppInfo;
import net.garrimex.core.net.http.config.HttpConfig;
import net.garrimex.core.net.http.util.HttpPayloads;
import net.garrimex.core.net.http.util.cypher.CipherUtil;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class EncryptingInterceptor implements Interceptor {

    /**
     * Provide an exemption service for the service interface address, which is a Path path
     */
    private boolean isExcludedUrl(String url) {
        List<String> EXCLUDED_URLS = Arrays.asList(
                ApiPaths.EXCLUDED_PATH_1,
                ApiPaths.EXCLUDED_PATH_2,
                ApiPaths.EXCLUDED_PATH_3,
                ApiPaths.EXCLUDED_PATH_4,
                ApiPaths.EXCLUDED_PATH_5
        );
        // The match is exact and case-sensitive after trimming, and the caller passes
        // url().toString(), so an entry matches only if it equals the whole URL, including scheme,
        // host and query.
        return EXCLUDED_URLS.contains(url.trim());
    }

    /**
     * 拦截器，仅加密POST请求内容
     *
     * @param chain 拦截链
     * @return response
     *
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        String pathOrUrl = originalRequest.url().toString();

        //精准匹配，忽略指定service的加解密逻辑
        if (isExcludedUrl(pathOrUrl)) {
            return chain.proceed(originalRequest);
        }

        //in debug mode, not do anything
        if (!AppInfo.isDebug && "POST".equals(originalRequest.method())) {
            byte[] plainBody = HttpPayloads.readBody(originalRequest);
            byte[] encryptedBody = CipherUtil.encrypt(plainBody);
            RequestBody newBody = RequestBody.create(HttpConfig.MEDIA_OBJECT_STREAM, encryptedBody);
            // newBuilder keeps the original URL and headers; post() swaps in the encrypted body
            // and sets the method to POST.
            Request newRequest = originalRequest.newBuilder().post(newBody).build();
            return chain.proceed(newRequest);
        }

        return chain.proceed(originalRequest);

    }

}
