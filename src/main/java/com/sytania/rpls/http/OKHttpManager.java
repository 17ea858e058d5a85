/*
 * Wraps one shared OkHttpClient that sends GET, form POST, JSON POST and multipart upload
 * requests, adding each call's own headers and then the global headers. Asynchronous requests are
 * enqueued with a CB, which reads the body as text and has the caller's MyCallback parse it with
 * the shared Gson into its declared type. CB then either calls the callback on OkHttp's thread or
 * posts a MyData message to MyHandle so the callback runs on the main looper. Cookies live in a
 * static map keyed by host and persist across requests until clearCookie empties it. A synchronous
 * form POST returns the raw Response instead.
 */
package com.sytania.rpls.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

public class OKHttpManager {
    /**
     * Sent as the media type of every JSON body built by postJson.
     */
    private static final String JSON_CONTENT_TYPE = "application/json;charset=UTF-8";

    /**
     * Message codes carried in msg.what so MyHandle can tell failures from successes; only their
     * being distinct matters.
     */
    private static final int RESPONSE_FAIL = 101;
    private static final int RESPONSE_SUCC = 102;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile OKHttpManager instance;
    /**
     * Created when the class loads and bound to the main looper, so all requests share one handler
     * for delivering results.
     */
    private static MyHandle handle = new MyHandle();//回调消息的handle
    /**
     * Maps a host name to its cookie list, shared by every request; guarded by synchronizing on
     * the map itself in the cookie jar and in clearCookie.
     */
    private static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();//按host保存的cookie

    private OkHttpClient client;
    private Gson gson;
    /**
     * Created lazily by addGlobalHeader; until then it is null, which globalHeader and the lookup
     * methods treat as having no global headers.
     */
    private static Map<String, String> headers;//全局headers

    //超时设置
    private OKHttpManager() {
        // Timeouts are 10 s to connect, 15 s to read and 20 s to write.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        synchronized (cookieStore) {
                            // Stored cookies stay unless a new one of the same name replaces them.
                            List<Cookie> kept = new ArrayList<>();
                            List<Cookie> old = cookieStore.get(url.host());
                            // A host with nothing stored iterates an empty list, so the result is
                            // just the response's cookies.
                            for (Cookie c : old == null ? new ArrayList<Cookie>() : old) {
                                boolean replaced = false;
                                for (Cookie n : cookies) {
                                    replaced |= n.name().equals(c.name());
                                }
                                if (!replaced) {
                                    kept.add(c);
                                }
                            }
                            // New cookies go after the kept ones, so stored [a=1, b=2] plus
                            // response [b=3] becomes [a=1, b=3]; matching is by name only, not by
                            // path or domain.
                            kept.addAll(cookies);
                            cookieStore.put(url.host(), kept);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        synchronized (cookieStore) {
                            List<Cookie> cookies = cookieStore.get(url.host());
                            // Hosts with no entry get a new empty list rather than null.
                            return cookies == null ? new ArrayList<Cookie>() : cookies;
                        }
                    }
                });

        //Log拦截器
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
        // BODY level logs headers and full bodies of every request and response through
        // HttpLogger; as a network interceptor it also sees headers OkHttp adds itself, such as
        // cookies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpBuilder.addNetworkInterceptor(interceptor);
        client = okHttpBuilder.build();
        gson = new Gson();
    }


    public static Gson getGson() {
        return getInstance().getGsons();
    }

    public static Handler getHandler() {
        return getInstance().getH();
    }

    /**
     * Drops every host's cookies; later requests send none until responses set new ones.
     */
    public static void clearCookie() {
        synchronized (cookieStore) {
            cookieStore.clear();
        }
    }

    public OkHttpClient getClient(){
        return client;
    }

    /**
     * 全局headers
     */
    public static void addGlobalHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        // A null or empty key or value is ignored; a repeated key overwrites the earlier value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            headers.put(key, value);
        }
    }

    /**
     * Returns null when no global headers exist, the key is null or empty, or the key is not set.
     */
    public static String getGlobalHeaderValue(String key) {
        String value = null;
        if (headers != null && !TextUtils.isEmpty(key)) {
            value = headers.get(key);
        }
        return value;
    }

    /**
     * False for a null or empty key, or when no global header has been added yet.
     */
    public static boolean hasGlobalHeader(String key) {
        boolean flag = false;
        if (key == null || TextUtils.isEmpty(key) || headers == null) {
            flag = false;
        } else {
            flag = headers.containsKey(key);
        }
        return flag;
    }

    //单例
    public static OKHttpManager getInstance() {
        // The unsynchronized check skips the lock once the instance exists; the second check stops
        // two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (OKHttpManager.class) {
                if (instance == null) {
                    instance = new OKHttpManager();
                }
            }
        }
        return instance;
    }

    //异步get请求
    public static Call syncGet(String url, MyCallback callback) {
        return getInstance().get(url, null, callback);
    }

    //异步get请求
    public static Call syncGet(String url, Map<String, String> headers, MyCallback callback) {
        return getInstance().get(url, headers, callback);
    }

    //异步post请求(form表单)
    public static Call syncPost(String url, Map<String, String> params, MyCallback callback) {
        return syncPost(url, null, params, callback);
    }

    //异步post请求(form表单)
    public static Call syncPost(String url, Map<String, String> headers, Map<String, String> params, MyCallback callback) {
        return getInstance().post(url, headers, params, callback);
    }

    //异步post请求(json格式)
    public static <T> Call syncPostJson(String url, T params, MyCallback callback) {
        return getInstance().postJson(url, null, params, callback);
    }

    //异步post请求(json格式)
    public static <T> Call syncPostJson(String url, Map<String, String> headers, T params, MyCallback callback) {
        return getInstance().postJson(url, headers, params, callback);
    }

    //文件上传
    public static Call syncUpload(String url, MyCallback callback, FormDataPart... parts) {
        return getInstance().upload(url, null, callback, parts);
    }

    //文件上传
    public static Call syncUpload(String url, Map<String, String> headers, MyCallback callback, FormDataPart... parts) {
        return getInstance().upload(url, headers, callback, parts);
    }

    //同步post请求
    public static Response nsyncPost(String url, Map<String, String> headers, Map<String, String> params) {
        return getInstance().postNsync(url, headers, params);
    }

    private Gson getGsons() {
        return gson;
    }

    private Handler getH() {
        return handle;
    }

    /**
     * get方式请求
     *
     * @return Call
     */
    private Call get(String url, Map<String, String> headers, MyCallback callback) {


        Request.Builder builder = new Request.Builder();//每个key-value设置
        // Caller headers are added before the global ones; addHeader appends, so a name present in
        // both is sent twice rather than replaced.
        builder.get().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> k : headers.entrySet()) {
                builder.addHeader(k.getKey(), k.getValue());
            }
        }
        globalHeader(builder);
        Call call = client.newCall(builder.build());
        // CB parses and dispatches the result later; the Call is returned at once.
        call.enqueue(new CB(callback, gson, handle));

        return call;
    }


    /**
     * post方式请求form表单
     *
     * @return Call
     */
    private Call post(String url, Map<String, String> headers, Map<String, String> params, MyCallback callback) {
        Request.Builder builder = new Request.Builder();//每个key-value设置
        if (headers != null) {
            for (Map.Entry<String, String> k : headers.entrySet()) {
                builder.addHeader(k.getKey(), k.getValue());
            }
        }
        globalHeader(builder);
        FormBody.Builder fb = new FormBody.Builder();
        // params must not be null here; each entry becomes one url-encoded form field.
        for (Map.Entry<String, String> k : params.entrySet()) {
            fb.add(k.getKey(), k.getValue());
        }
        builder.url(url).post(fb.build());
        Call call = client.newCall(builder.build());
        call.enqueue(new CB(callback, gson, handle));
        return call;
    }

    /**
     * post方式请求json表单
     *
     * @return Call
     */
    private <T> Call postJson(String url, Map<String, String> headers, T params, MyCallback callback) {
        Request.Builder builder = new Request.Builder();//每个key-value设置
        if (headers != null) {
            for (Map.Entry<String, String> k : headers.entrySet()) {
                builder.addHeader(k.getKey(), k.getValue());
            }
        }
        globalHeader(builder);

        // A null params object is sent as an empty JSON object {}; anything else is serialized by
        // the shared Gson, so a Map becomes an object whose fields are its entries.
        RequestBody body = RequestBody.create(MediaType.parse(JSON_CONTENT_TYPE), gson.toJson(params == null ? new HashMap<String, Object>() : params));
        builder.url(url).post(body);
        Call call = client.newCall(builder.build());
        call.enqueue(new CB(callback, gson, handle));
        return call;
    }


    /**
     * 文件的multipart post
     *
     * @param url     地址
     * @return 没有文件时返回null
     */
    private Call upload(String url, Map<String, String> headers, MyCallback callback, FormDataPart... params) {
        // With no parts nothing is sent and null is returned, so callers must check the result
        // before using the Call.
        if (params == null || params.length < 1) {
            return null;
        }
        Request.Builder builder = new Request.Builder();//每个key-value设置
        if (headers != null) {
            for (Map.Entry<String, String> k : headers.entrySet()) {
                builder.addHeader(k.getKey(), k.getValue());
            }
        }
        globalHeader(builder);
        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (FormDataPart part : params) {
            // Each part carries its field name, the file's own name as filename and a generic
            // binary content type; the file is read when the request is written, not here.
            mb.addFormDataPart(part.name, part.file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), part.file));
        }
        builder.url(url).post(mb.build());
        Call call = client.newCall(builder.build());
        call.enqueue(new CB(callback, gson, handle));
        return call;
    }


    /**
     * post方式请求 同步
     *
     * @return Response,失败时为null
     */
    private Response postNsync(String url, Map<String, String> headers, Map<String, String> params) {
        Request.Builder builder = new Request.Builder();//每个key-value设置
        if (headers != null) {
            for (Map.Entry<String, String> k : headers.entrySet()) {
                builder.addHeader(k.getKey(), k.getValue());
            }
        }
        globalHeader(builder);
        FormBody.Builder fb = new FormBody.Builder();
        for (Map.Entry<String, String> k : params.entrySet()) {
            fb.add(k.getKey(), k.getValue());
        }
        builder.url(url).post(fb.build());
        Response response = null;
        // execute runs on the calling thread; any exception, including a timeout, is printed and
        // leaves the result null, so a null does not tell the cause.
        try {
            response = client.newCall(builder.build()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Appends every global header after the per-call ones; an unset or empty map adds nothing.
     */
    private static void globalHeader(Request.Builder builder) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> k : headers.entrySet()) {
                builder.addHeader(k.getKey(), k.getValue());
            }
        }
    }

    /**
     * Bridges OkHttp's callback to MyCallback and picks the thread by runBackground: true calls it
     * on OkHttp's worker thread, false posts a MyData to the main-looper handler. With a null
     * callback the result is discarded.
     */
    private static class CB implements okhttp3.Callback {

        private MyCallback callback;
        private Gson gson;
        private MyHandle handle;

        CB(MyCallback callback, Gson gson, MyHandle h) {
            this.callback = callback;
            this.gson = gson;
            handle = h;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (callback != null) {
                if (callback.runBackground()) {
                    callback.onFailure(call, e);
                } else {
                    handle.obtainMessage(RESPONSE_FAIL, new MyData(callback, call, null, e)).sendToTarget();
                }
            }
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            try {
                // The body is read fully as text before parsing, so the Response passed on has a
                // body the callback cannot read again.
                String json = response.body().string();
                if (callback != null) {
                    // Parsing runs on OkHttp's thread and stores the result in the callback before
                    // dispatch. Any status code reaches this path, so an error page is parsed like
                    // a success body.
                    callback.gsonHandle(gson, json);
                    if (callback.runBackground()) {
                        callback.gsonSucc(call, response);
                    } else {
                        handle.obtainMessage(RESPONSE_SUCC, new MyData(callback, call, response, null)).sendToTarget();
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    if (callback.runBackground()) {
                        callback.onFailure(call, e);
                    } else {
                        handle.obtainMessage(RESPONSE_FAIL, new MyData(callback, call, null, e)).sendToTarget();
                    }
                }
            }
        }


    }


    /**
     * 用来表明要回调的数据
     */
    private static class MyData {
        MyCallback callback;
        Call call;
        Response response;
        Exception e;

        public MyData(MyCallback callback, Call call, Response response, Exception e) {
            this.callback = callback;
            this.call = call;
            this.response = response;
            this.e = e;
        }
    }


    /**
     * 内部类 用消息去通信,回调主线程
     */
    private static class MyHandle extends Handler {

        MyHandle() {
            // Bound to the main looper so handleMessage, and with it every callback that does not
            // run in the background, runs on the UI thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            MyData data = (MyData) msg.obj;
            if (msg.what == RESPONSE_FAIL) {
                data.callback.onFailure(data.call, data.e);
                Log.e("a11", "bluetooth", data.e);
            } else if (msg.what == RESPONSE_SUCC) {
                // Successes call onResponse with the object already parsed on the background
                // thread.
                data.callback.gsonSucc(data);
            }
        }
    }


    /**
     * Subclasses fix T, for example an anonymous new MyCallback<List<String>>(){...}, so the type
     * argument can be read back by reflection and handed to Gson.
     */
    public static abstract class MyCallback<T> {

        private T t;

        /**
         * Only the immediate superclass is inspected, so T must be given by the class that
         * directly extends MyCallback; a raw subclass has a plain Class there and fails with the
         * exception below.
         */
        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public Type getType() {
            return getSuperclassTypeParameter(getClass());
        }

        void gsonHandle(Gson gson, String json) {
            // Stores the parsed value in t, which either gsonSucc later passes to onResponse.
            t = gson.fromJson(json, getType());
        }

        void gsonSucc(MyData data) {
            onResponse(t, data.call, data.response);
        }

        void gsonSucc(Call call, Response response) {
            onResponse(t, call, response);
        }

        public abstract void onResponse(T t, Call call, Response response);

        public abstract void onFailure(Call call, Exception e);

        /**
         * 是否在子线程运行回调
         */
        public boolean runBackground() {
            // Defaults to false, sending results through the main-looper handler; override to
            // return true to receive them on OkHttp's worker thread, where UI calls cannot be
            // made.
            return false;
        }
    }

    /**
     * Pairs a multipart field name with the file sent as its value; upload uses the file's name as
     * the part's filename.
     */
    public static class FormDataPart {
        String name;
        File file;

        public FormDataPart(String name, File file) {
            this.name = name;
            this.file = file;
        }
    }


    /**
     * Receives each line from the logging interceptor and writes it to logcat at debug level.
     */
    private static class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            Log.d("a11", message);
        }
    }

    /**
     * Times a request and logs its request line, headers, form or JSON body and full response text
     * as one logcat entry, then rebuilds the response.
     */
    private static class LogInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            long starTime = System.currentTimeMillis();
            Response response = chain.proceed(chain.request());
            long endTime = System.currentTimeMillis() - starTime;
            MediaType mediaType = response.body().contentType();
            // string() consumes the body, which is why a new response is built below from the
            // saved text.
            String content = response.body().string();
            StringBuilder log = new StringBuilder();
            log.append("----------Request Start----------------");
            log.append("| " + request.toString());
            String method = request.method();
            Headers headers = request.headers();
            if (headers != null) {
                log.append("| headers:" + headers.toString());
            }
            if ("POST".equals(method)) {
                RequestBody body = request.body();
                MediaType mediaType1 = body.contentType();

                if (body instanceof FormBody) {
                    StringBuilder sb = new StringBuilder();
                    FormBody formBody = (FormBody) request.body();
                    for (int i = 0; i < formBody.size(); i++) {
                        sb.append(formBody.encodedName(i) + "=" + formBody.encodedValue(i) + ",");
                    }
                    // Drops the trailing comma, so a=1,b=2, becomes a=1,b=2.
                    sb.delete(sb.length() - 1, sb.length());
                    log.append("| RequestParams:{" + sb.toString() + "}");
                } else if (mediaType1 != null) {
                    String subtype = mediaType1.subtype();
                    if (!TextUtils.isEmpty(subtype)) {
                        if (subtype.equals("json")) {
                            StringBuilder sb = new StringBuilder();
                            Buffer buffer = new Buffer();
                            // Writes the body into an in-memory buffer only to read it as UTF-8
                            // text; nothing is sent here.
                            body.writeTo(buffer);
                            sb.append(buffer.readUtf8());
                            log.append("| RequestParams:{" + sb.toString() + "}");
                        }
                    }
                }

            }

            log.append("| Response:" + content);
            log.append("----------Request End:" + endTime + "毫秒----------");
            Log.d("a11", log.toString());
            //创建一个新的response对象
            Response newResponse = response.newBuilder()
                    .body(ResponseBody.create(mediaType, content))
                    .build();
            return newResponse;
        }
    }
}
