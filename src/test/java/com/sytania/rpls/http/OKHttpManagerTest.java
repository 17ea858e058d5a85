/*
 * Runs OKHttpManager's calls against a JDK HttpServer on a free loopback port. The server writes
 * each request into `last` as method and URI, Content-Type, X-App, Cookie and body, and answers
 * with the request path as JSON. Callbacks go to Result objects whose await pumps the main looper,
 * while nsyncPost returns its Response directly. The tests check what each helper sends, how
 * cookies are kept per host, and that an unparsable body reaches onFailure. tearDown clears
 * OKHttpManager's cookies so they do not carry into the next test.
 */
package com.sytania.rpls.http;

import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OKHttpManager against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class OKHttpManagerTest {
    private HttpServer server;
    /**
     * Scheme, loopback address and the port the server actually bound, filled in by setUp.
     */
    private String host;
    /** The last request: method uri|content type|X-App|Cookie|body. */
    private volatile String last;

    /** Answers {"path":...}, or "{bad" on /bad; /login and /theme set a cookie each. */
    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context catches every path, so one handler serves all requests.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Headers h = ex.getRequestHeaders();
                String path = ex.getRequestURI().getPath();
                // An absent header concatenates as "null", so a GET with no Content-Type and no
                // cookie logs "|null|...|null|".
                last = ex.getRequestMethod() + " " + ex.getRequestURI() + "|" + h.getFirst("Content-Type") + "|"
                        + h.getFirst("X-App") + "|" + h.getFirst("Cookie") + "|" + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
                if (path.equals("/login")) ex.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
                if (path.equals("/theme")) ex.getResponseHeaders().add("Set-Cookie", "theme=dark; Path=/");
                // For example /get answers {"path":"/get"}, while /bad answers unterminated JSON.
                byte[] reply = (path.equals("/bad") ? "{bad" : "{\"path\":\"" + path + "\"}").getBytes("UTF-8");
                // The exact reply length is announced before the body is written.
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        OKHttpManager.clearCookie();
    }

    /** Collects one callback; await idles the main looper until it arrives. */
    static class Result extends OKHttpManager.MyCallback<Map<String, Object>> {
        Object path;
        Exception error;
        /**
         * Set by both callbacks, so await ends on either success or failure.
         */
        boolean done;

        @Override
        public void onResponse(Map<String, Object> map, Call call, Response response) {
            path = map.get("path");
            done = true;
        }

        @Override
        public void onFailure(Call call, Exception e) {
            error = e;
            done = true;
        }

        Result await() throws InterruptedException {
            // Gives up after 500 rounds of about 10 ms, roughly five seconds, and then fails on
            // assertTrue(done).
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(done);
            return this;
        }
    }

    private Result get(String url) throws InterruptedException {
        Result r = new Result();
        // The URL already carries its query string, and the answer arrives through the callback,
        // so waiting is required.
        OKHttpManager.syncGet(url, r);
        return r.await();
    }

    @Test
    public void getPostJsonUploadAndSyncPostSendGlobalHeader() throws Exception {
        OKHttpManager.addGlobalHeader("X-App", "rpls");
        assertEquals("/get", get(host + "/get?a=1").path);
        // The query is kept in the URI; there is no body, no Content-Type and no cookie yet.
        assertEquals("GET /get?a=1|null|rpls|null|", last);

        Map<String, String> params = new HashMap<>();
        // The space checks the form encoding, which must yield a%20b rather than a plus sign.
        params.put("name", "a b");
        Result form = new Result();
        OKHttpManager.syncPost(host + "/form", params, form);
        assertEquals("/form", form.await().path);
        assertEquals("POST /form|application/x-www-form-urlencoded|rpls|null|name=a%20b", last);

        Result json = new Result();
        OKHttpManager.syncPostJson(host + "/json", params, json);
        json.await();
        // The same map is sent as a JSON object, with charset UTF-8 in the content type.
        assertEquals("POST /json|application/json;charset=UTF-8|rpls|null|{\"name\":\"a b\"}", last);

        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        Result upload = new Result();
        OKHttpManager.syncUpload(host + "/upload", upload, new OKHttpManager.FormDataPart("photo", file));
        upload.await();
        // The boundary changes on each call, so only the prefix is compared.
        assertTrue(last, last.startsWith("POST /upload|multipart/form-data; boundary="));
        assertTrue(last, last.contains("name=\"photo\"; filename=\"" + file.getName() + "\""));
        assertTrue(last, last.contains("hello"));
        assertTrue(last, last.contains("Content-Type: application/octet-stream"));

        // Returns the Response synchronously instead of using a callback; the server still sees
        // the form body and the global header.
        Response response = OKHttpManager.nsyncPost(host + "/sync", null, params);
        assertEquals("{\"path\":\"/sync\"}", response.body().string());
        assertEquals("POST /sync|application/x-www-form-urlencoded|rpls|null|name=a%20b", last);
    }

    @Test
    public void keepsCookiesPerHostAndReportsUnreadableBody() throws Exception {
        get(host + "/login");
        get(host + "/next");
        // The sid cookie set by /login is sent with a later request to another path.
        assertTrue(last, last.endsWith("|sid=42|"));
        // A later cookie joins the session cookie.
        get(host + "/theme");
        get(host + "/next");
        // Two cookies from the same host go out together, joined by "; " in the order they were
        // set.
        assertTrue(last, last.endsWith("|sid=42; theme=dark|"));
        // Another name for the same server is another host: no cookie.
        get(host.replace("127.0.0.1", "localhost") + "/next");
        // localhost reaches the same server but is another host name, so no Cookie header is sent.
        assertTrue(last, last.endsWith("|null|"));

        Result bad = get(host + "/bad");
        // The "{bad" body fails Gson parsing, and that JsonSyntaxException arrives through
        // onFailure.
        assertTrue(String.valueOf(bad.error), bad.error instanceof JsonSyntaxException);
    }
}
