package net.garrimex;

import net.garrimex.common.AppInfo;
import net.garrimex.common.SessionHolder;
import net.garrimex.core.net.http.util.cypher.CipherUtil;
import net.garrimex.core.net.http.util.interceptor.CommonHeaderInterceptor;
import net.garrimex.core.net.http.util.interceptor.EncryptingInterceptor;
import net.garrimex.core.net.http.util.interceptor.LoggingInterceptor;
import net.garrimex.core.net.http.util.interceptor.signing.SigningInterceptor;

import java.net.InetAddress;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

/** Each interceptor changes what a server on 127.0.0.1 receives, as its code says. */
@RunWith(RobolectricTestRunner.class)
public class GarriMexInterceptorsTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; server.url then builds addresses on it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        AppInfo.isDebug = false;
        AppInfo.appId = "app1";
        AppInfo.appKey = "key1";
        CipherUtil.key = "0123456789abcdef";
        SessionHolder.token = "tok";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Queues exactly one response per call, so takeRequest returns the request this call made; the
     * try block closes the response after its body is read.
     */
    private RecordedRequest send(Interceptor interceptor, Request.Builder request) throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"ok\":1}"));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        try (Response response = client.newCall(request.build()).execute()) {
            assertEquals("{\"ok\":1}", response.body().string());
        }
        return server.takeRequest();
    }

    private Request.Builder post(String path, String json) {
        return new Request.Builder().url(server.url(path)).post(RequestBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void commonHeadersFollowDebugAndToken() throws Exception {
        RecordedRequest r = send(new CommonHeaderInterceptor(), new Request.Builder().url(server.url("/a")));
        assertEquals("1.0", r.getHeader("X-EV"));
        assertEquals("Bearer tok", r.getHeader("authentication"));
        assertEquals("6.1.1", r.getHeader("sdkversion"));
        assertEquals("app1", r.getHeader("appId"));
        AppInfo.isDebug = true;
        // Debug mode with an empty token drops the version and authentication headers.
        SessionHolder.token = "";
        r = send(new CommonHeaderInterceptor(), new Request.Builder().url(server.url("/a")));
        assertNull(r.getHeader("X-EV"));
        assertNull(r.getHeader("authentication"));
        assertNull(r.getHeader("X-AV"));
    }

    @Test
    public void signatureCoversSortedQueryWithHeaderNonceAndTime() throws Exception {
        RecordedRequest r = send(new SigningInterceptor(), new Request.Builder().url(server.url("/s?b=2&a=1")));
        assertEquals("2.0", r.getHeader("X-SV"));
        long ts = Long.parseLong(r.getHeader("timestamp"));
        // The signed message puts appId, nonce and timestamp first and then the query sorted by
        // name, so b=2&a=1 becomes a=1&b=2.
        String msg = "appId=app1&nonce=" + r.getHeader("nonce") + "&timestamp=" + ts + "&a=1&b=2";
        // The signature is the hash of that message followed by the hash of the app key joined
        // with the timestamp; with timestamp 100 the inner input would be key1100.
        assertEquals(CipherUtil.hash(msg + CipherUtil.hash("key1" + ts)), r.getHeader("sign"));
    }

    @Test
    public void postBodyIsEncryptedOnlyOutsideDebug() throws Exception {
        RecordedRequest r = send(new EncryptingInterceptor(), post("/e", "{\"q\":1}"));
        assertEquals("application/octet-stream", r.getHeader("Content-Type"));
        // Outside debug the body arrives as octet-stream that CipherUtil.decrypt, with the key
        // from setUp, turns back into the original JSON.
        assertEquals("{\"q\":1}", CipherUtil.decrypt(r.getBody().readByteArray()));
        AppInfo.isDebug = true;
        r = send(new EncryptingInterceptor(), post("/e", "{\"q\":1}"));
        assertEquals("{\"q\":1}", r.getBody().readUtf8());
    }

    @Test
    public void loggingMasksTokenAndKeepsResponse() throws Exception {
        ShadowLog.clear();
        Request.Builder req = post("/l", "{\"q\":2}").header("authentication", "Bearer tok");
        send(new LoggingInterceptor(), req);
        // The first GarriMex-tagged log line holds the request headers with the bearer value
        // masked, the request body and the response body.
        String log = ShadowLog.getLogsForTag("GarriMex").get(0).msg;
        assertTrue(log, log.contains("\"authentication\":\"Bearer ***\"") && log.contains("{\"q\":2}") && log.contains("{\"ok\":1}"));
        assertFalse(log.contains("Bearer tok"));
    }
}
