/*
 * Adds shared headers to each outgoing OkHttp request: X-EV outside debug builds, a bearer
 * authentication header plus X-AV when SessionHolder.token is set, and sdkversion and appId
 * always, then sends the rebuilt request down the chain.
 */
package net.garrimex.core.net.http.util.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import net.garrimex.common.AppInfo;
import net.garrimex.common.SessionHolder;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class CommonHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        // addHeader appends rather than replaces, so a header already on the request is sent
        // twice.
        Request.Builder builder = originalRequest.newBuilder();
        if (!AppInfo.isDebug) {
            //encryption version, release
            builder.addHeader("X-EV", "1.0");
        }
        // TextUtils.isEmpty treats both null and "" as no session, so such calls carry neither
        // auth header.
        if (!TextUtils.isEmpty(SessionHolder.token)) {
            //authentication version, release
            builder.addHeader("authentication", "Bearer " + SessionHolder.token);
            builder.addHeader("X-AV", "1.0");
        }
        builder.addHeader("sdkversion", "6.1.1");
        builder.addHeader("appId", AppInfo.appId);
        return chain.proceed(builder.build());
    }

}
