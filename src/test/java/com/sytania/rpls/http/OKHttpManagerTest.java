package com.sytania.rpls.http;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OKHttpManager against a server on this machine (J11). */
@RunWith(RobolectricTestRunner.class)
public class OKHttpManagerTest {
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private String host;

    /** Answers every request with {"ok":true,"path":...}, or with "{bad" on /bad; /login sets a cookie. */
    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    InputStream in = ex.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
                    String path = ex.getRequestURI().getPath();
                    requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "|" + ex.getRequestHeaders().getFirst("Content-Type")
                            + "|" + ex.getRequestHeaders().getFirst("X-App") + "|" + ex.getRequestHeaders().getFirst("Cookie")
                            + "|" + body.toString("UTF-8"));
                    if (path.equals("/login")) ex.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
                    byte[] reply = (path.equals("/bad") ? "{bad" : "{\"ok\":true,\"path\":\"" + path + "\"}")
                            .getBytes(StandardCharsets.UTF_8);
                    ex.sendResponseHeaders(200, reply.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(reply);
                    out.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        OKHttpManager.clearCookie();
    }

    /** Collects one callback and idles the main looper until it arrives. */
    static class Result extends OKHttpManager.MyCallback<Map<String, Object>> {
        Map<String, Object> body;
        Exception error;
        boolean done;

        @Override
        public void onResponse(Map<String, Object> map, Call call, Response response) {
            body = map;
            done = true;
        }

        @Override
        public void onFailure(Call call, Exception e) {
            error = e;
            done = true;
        }

        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(done);
            return this;
        }
    }

    private String last() {
        return requests.get(requests.size() - 1);
    }

    @Test
    public void getPostJsonUploadAndSyncPost() throws Exception {
        OKHttpManager.addGlobalHeader("X-App", "rpls");
        Result get = new Result();
        OKHttpManager.syncGet(host + "/get?a=1", get);
        assertEquals("/get", get.await().body.get("path"));
        assertEquals(true, get.body.get("ok"));
        assertEquals("GET /get?a=1|null|rpls|null|", last());

        Map<String, String> params = new HashMap<>();
        params.put("name", "a b");
        Result form = new Result();
        OKHttpManager.syncPost(host + "/form", params, form);
        form.await();
        assertEquals("POST /form|application/x-www-form-urlencoded|rpls|null|name=a%20b", last());

        Result json = new Result();
        OKHttpManager.syncPostJson(host + "/json", params, json);
        json.await();
        assertEquals("POST /json|application/json;charset=UTF-8|rpls|null|{\"name\":\"a b\"}", last());

        File file = File.createTempFile("upload", ".txt");
        FileOutputStream fo = new FileOutputStream(file);
        fo.write("hello".getBytes(StandardCharsets.UTF_8));
        fo.close();
        Result upload = new Result();
        OKHttpManager.syncUpload(host + "/upload", upload, new OKHttpManager.FormDataPart("photo", file));
        upload.await();
        assertTrue(last(), last().startsWith("POST /upload|multipart/form-data; boundary="));
        assertTrue(last(), last().contains("name=\"photo\"; filename=\"" + file.getName() + "\""));
        assertTrue(last(), last().contains("hello"));

        Response response = OKHttpManager.nsyncPost(host + "/sync", null, params);
        assertEquals("{\"ok\":true,\"path\":\"/sync\"}", response.body().string());
        assertEquals("POST /sync|application/x-www-form-urlencoded|rpls|null|name=a%20b", last());
    }

    @Test
    public void keepsCookiesPerHostAndReportsUnreadableBody() throws Exception {
        Result login = new Result();
        OKHttpManager.syncGet(host + "/login", login);
        login.await();
        Result again = new Result();
        OKHttpManager.syncGet(host + "/next", again);
        again.await();
        assertTrue(last(), last().endsWith("|sid=42|"));
        // Another host name for the same server gets no cookie.
        Result other = new Result();
        OKHttpManager.syncGet(host.replace("127.0.0.1", "localhost") + "/next", other);
        other.await();
        assertTrue(last(), last().endsWith("|null|"));

        Result bad = new Result();
        OKHttpManager.syncGet(host + "/bad", bad);
        bad.await();
        assertNull(bad.body);
        assertTrue(String.valueOf(bad.error), bad.error instanceof com.google.gson.JsonSyntaxException);
    }
}
