package com.torverix.yungougou.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;
import com.valravel.soft.tbkcommon.network.HttpRequest;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PostermanTest {
    /** A download that cannot connect reports onFailed and writes no file. */
    @Test
    public void downloadFromClosedPortFails() throws Exception {
        File target = new File(System.getProperty("java.io.tmpdir"), "posterman-test.apk");
        target.delete();
        final String[] failed = new String[1];
        final boolean[] succeeded = new boolean[1];
        Posterman.BeginDownload("http://127.0.0.1:1/app.apk", target.getPath(), new PostermanDownloadListener() {
            @Override public void onSucceed() { succeeded[0] = true; }
            @Override public void onFailed(String errorMessage) { failed[0] = String.valueOf(errorMessage); }
            @Override public void onProgress(int progress) { }
        });
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (failed[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(failed[0]);
        assertFalse(succeeded[0]);
        assertFalse(target.exists());
    }

    /**
     * A gateway that answers with its error page (502): a download and the app's GET and POST
     * report a failure; its /echo answers a GET's query as the app sent it.
     */
    @Test
    public void gatewayErrorPageFailsAndQueryValuesArriveWhole() throws Exception {
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", ex -> {
            boolean echo = ex.getRequestURI().getPath().equals("/echo");
            byte[] body = (echo ? "{\"code\":1001,\"data\":\"" + ex.getRequestURI().getRawQuery() + "\"}"
                : "<html><body><h1>502 Bad Gateway</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(echo ? 200 : 502, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        gateway.start();
        try {
            String base = "http://127.0.0.1:" + gateway.getAddress().getPort();
            File target = new File(System.getProperty("java.io.tmpdir"), "posterman-test.apk");
            target.delete();
            final String[] download = new String[1];
            Posterman.BeginDownload(base + "/app.apk", target.getPath(), new PostermanDownloadListener() {
                @Override public void onSucceed() { download[0] = "succeeded"; }
                @Override public void onFailed(String errorMessage) { download[0] = "failed"; }
                @Override public void onProgress(int progress) { }
            });
            Object[] get = new Object[1];
            HttpRequest.INSTANCE.BeginGet(base + "/v4/user", Collections.emptyMap(), listener(get));
            Object[] post = new Object[1];
            HttpRequest.INSTANCE.BeginPost(base + "/v4/user", Collections.singletonMap("item_id", "1"), listener(post), true);
            // a typed search word with an ampersand and a plus
            Map<String, String> params = new LinkedHashMap<>();
            params.put("q", "T恤&裙+");
            params.put("page", "1");
            Object[] echo = new Object[1];
            HttpRequest.INSTANCE.BeginGet(base + "/echo", params, listener(echo));
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
            while ((download[0] == null || get[0] == null || post[0] == null || echo[0] == null) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("failed", download[0]);
            assertFalse(target.exists());
            assertEquals("failed", get[0]);
            assertEquals("failed", post[0]);
            Map<String, String> received = new LinkedHashMap<>();
            for (String pair : new JSONObject((String) echo[0]).getString("data").split("&")) {
                String[] kv = pair.split("=", 2);
                received.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
            }
            assertEquals(params, received);
        } finally {
            gateway.stop(0);
        }
    }

    private static IReceivedListener<String> listener(Object[] slot) {
        return new IReceivedListener<String>() {
            @Override public void onSucceed(String result) { slot[0] = result; }
            @Override public void onFailed() { slot[0] = "failed"; }
        };
    }
}
