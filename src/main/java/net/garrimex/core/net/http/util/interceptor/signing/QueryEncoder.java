package net.garrimex.core.net.http.util.interceptor.signing;

import android.text.TextUtils;

import java.util.Arrays;

/** The query parameters sorted, so the server rebuilds the same signed text. */
final class QueryEncoder {
    private QueryEncoder() {
    }

    static String encode(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        String[] pairs = query.split("&");
        Arrays.sort(pairs);
        return TextUtils.join("&", pairs);
    }
}
