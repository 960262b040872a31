/*
 * Sends the app's HTTP requests through one shared OkHttpClient. Its interceptor adds saved tokens
 * and can redirect the host, and its cookie jar defers to CookieStore. Form posts, GETs and raw
 * requests are queued asynchronously, and their results are posted back to the main thread through
 * listener interfaces. Tokens stay in memory until getInstance supplies a Context; after that they
 * are moved to shared preferences and read from there. Downloads stream to a file with progress
 * callbacks and are stopped through a shared flag and a single call reference, so one download is
 * tracked at a time.
 */
package com.telsalia.bull.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求工具：全部请求走同一个 OkHttpClient。
 * - 每个请求都带上已保存的令牌（请求头 token / chat-token / admin-token）；
 * - Cookie 交给 CookieStore（旧版 Discuz 页面的登录会话）；
 * - 系统属性 bull.server（如 http://127.0.0.1:8080）存在时，请求的协议、主机、端口改为它，路径和参数不变；
 * - 所有回调都在主线程执行。
 * onFailure 的参数：HTTP 非 2xx 时为状态码，请求没有发出或没有应答（网络错误、地址无效）时为 -1。
 */
public class NetUtils {

    private static final String TAG = "NetUtils";

    /** 请求失败（网络错误、地址无效、读取失败）时交给 onFailure 的值 */
    public static final int ERROR_NETWORK = -1;

    // 令牌的请求头
    public static final String HEADER_APP_TOKEN = "token";
    public static final String HEADER_CHAT_TOKEN = "chat-token";
    public static final String HEADER_ADMIN_TOKEN = "admin-token";

    // 令牌保存位置（退出登录时 AboutActivity 会清空这个文件）
    private static final String PREFS_NAME = "token_Prefs";
    /**
     * These preference keys differ from the header names. getToken and putToken use the keys, and
     * the interceptor maps each key to its header.
     */
    private static final String KEY_APP_TOKEN = "token";
    private static final String KEY_CHAT_TOKEN = "chat_token";
    private static final String KEY_ADMIN_TOKEN = "admin_token";

    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whichever OkHttp
     * worker thread produced it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 还没有 Context 时令牌先放内存，getInstance 之后写入共享参数
    private static final Map<String, String> memoryTokens = new ConcurrentHashMap<>();
    /**
     * Null until the constructor runs. getToken and putToken switch from memoryTokens to these
     * preferences as soon as it is set.
     */
    private static volatile SharedPreferences tokenPrefs;

    /**
     * Shared by all downloads. It is true while a transfer may continue and is cleared by
     * setDownLoad(false), by completion and by any reported failure.
     */
    private static volatile boolean downLoad = false;
    /**
     * Holds only the most recently started download, so setDownLoad(false) can cancel that one
     * call.
     */
    private static volatile Call downCall;

    private static NetUtils instance;

    /** 全部请求共用的客户端 */
    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // When peek returns null, cookies are neither stored nor sent.
                    CookieStore store = CookieStore.peek();
                    if (store != null) store.saveFromResponse(url, cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    CookieStore store = CookieStore.peek();
                    if (store != null) return store.loadForRequest(url);
                    return java.util.Collections.emptyList();
                }
            })
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The URL is rewritten first, then each token is added under its header. A
                    // request that already carries one of these headers keeps its own value.
                    Request.Builder builder = request.newBuilder().url(target(request.url()));
                    addToken(request, builder, HEADER_APP_TOKEN, getToken(KEY_APP_TOKEN));
                    addToken(request, builder, HEADER_CHAT_TOKEN, getToken(KEY_CHAT_TOKEN));
                    addToken(request, builder, HEADER_ADMIN_TOKEN, getToken(KEY_ADMIN_TOKEN));
                    return chain.proceed(builder.build());
                }
            })
            .build();

    private NetUtils(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // 在拿到 Context 之前设置过的令牌写入共享参数
        if (!memoryTokens.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, String> entry : memoryTokens.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
            memoryTokens.clear();
        }
        tokenPrefs = prefs;
        CookieStore.getInstance(context);
    }

    /**
     * Only the first call's Context is used. Later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized NetUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NetUtils(context);
        }
        return instance;
    }

    // ---------------- 令牌 ----------------

    /** 会员登录令牌，null 或空串表示清除 */
    public void setAppToken(String token) {
        putToken(KEY_APP_TOKEN, token);
    }

    /** 聊天令牌，null 或空串表示清除 */
    public static void setChatToken(String token) {
        putToken(KEY_CHAT_TOKEN, token);
    }

    public static String getChatToken() {
        return getToken(KEY_CHAT_TOKEN);
    }

    /** 管理员令牌（管理员登录后设置），null 或空串表示清除 */
    public static void setAdminToken(String token) {
        putToken(KEY_ADMIN_TOKEN, token);
    }

    public static String getAdminToken() {
        return getToken(KEY_ADMIN_TOKEN);
    }

    private static String getToken(String key) {
        SharedPreferences prefs = tokenPrefs;
        String value = prefs != null ? prefs.getString(key, null) : memoryTokens.get(key);
        // An empty stored string counts as absent, so the interceptor never sends an empty token
        // header.
        return value == null || value.isEmpty() ? null : value;
    }

    private static void putToken(String key, String value) {
        // A null or empty value removes the key instead of storing an empty string.
        boolean clear = value == null || value.isEmpty();
        SharedPreferences prefs = tokenPrefs;
        if (prefs != null) {
            if (clear) prefs.edit().remove(key).apply();
            else prefs.edit().putString(key, value).apply();
        } else {
            if (clear) memoryTokens.remove(key);
            else memoryTokens.put(key, value);
        }
    }

    private static void addToken(Request request, Request.Builder builder, String header, String value) {
        if (value != null && request.header(header) == null) {
            builder.header(header, value);
        }
    }

    // ---------------- 地址 ----------------

    /** bull.server 设置时，把地址的协议、主机、端口换成它 */
    static HttpUrl target(HttpUrl url) {
        String server = System.getProperty("bull.server");
        // Without the property, or for a null URL, the request goes out unchanged.
        if (url == null || server == null || server.trim().isEmpty()) return url;
        HttpUrl base = HttpUrl.parse(server.trim());
        if (base == null) {
            Log.w(TAG, "bull.server is not a valid url: " + server);
            return url;
        }
        return url.newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build();
    }

    // ---------------- 请求 ----------------

    /** POST 表单 */
    public static void post(String url, Map<String, String> params, onDisposeListener listener) {
        sendForm(url, params, listener);
    }

    /** 聊天接口：POST 表单（聊天令牌在请求头 chat-token 中） */
    public static void chatPost(String url, Map<String, String> params, onDisposeListener listener) {
        // Builds the same form request as post. The chat token comes from the interceptor, not
        // from this method.
        sendForm(url, params, listener);
    }

    /** 美食接口：POST 表单（会员令牌在请求头 token 中） */
    public static void foodPost(String url, Map<String, String> params, onDisposeListener listener) {
        sendForm(url, params, listener);
    }

    /** GET，参数拼接到地址后面 */
    public static void get(String url, Map<String, String> params, final onDisposeListener listener) {
        // A null or unparsable URL never reaches OkHttp; badUrl reports it to the listener as
        // ERROR_NETWORK.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            badUrl(url, listener);
            return;
        }
        if (params != null) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are skipped. The remaining pairs are
                // URL-encoded by addQueryParameter.
                if (entry.getKey() == null || entry.getValue() == null) continue;
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = builder.build();
        }
        execute(new Request.Builder().url(httpUrl).get().build(), listener);
    }

    private static void sendForm(String url, Map<String, String> params, onDisposeListener listener) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            badUrl(url, listener);
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null keys or values are skipped here too, so they never reach the form body.
                if (entry.getKey() == null || entry.getValue() == null) continue;
                body.add(entry.getKey(), entry.getValue());
            }
        }
        execute(new Request.Builder().url(httpUrl).post(body.build()).build(), listener);
    }

    private static void badUrl(final String url, final onDisposeListener listener) {
        Log.w(TAG, "invalid url: " + url);
        if (listener == null) return;
        // onBefore comes first so listeners see the usual begin-then-end order even when nothing
        // is sent. The failure is always posted, so it runs after onBefore on either thread.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onBefore(url);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(ERROR_NETWORK);
            }
        });
    }

    private static void execute(final Request request, final onDisposeListener listener) {
        // The URL string is captured before queuing, so onBefore gets the address as given. The
        // interceptor applies target only when the call runs.
        final String url = request.url().toString();
        if (listener != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onBefore(url);
                }
            });
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "request failed: " + url + " " + e);
                // Connection errors, timeouts and cancellations all arrive here and are reported
                // as ERROR_NETWORK.
                deliverFailure(listener, ERROR_NETWORK);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String body;
                try {
                    ResponseBody responseBody = response.body();
                    // The body is read in full on the worker thread, so the main-thread callback
                    // receives a plain string. A missing body becomes an empty string.
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    Log.d(TAG, "read failed: " + url + " " + e);
                    deliverFailure(listener, ERROR_NETWORK);
                    return;
                } finally {
                    // Closed in finally so the connection is released even when reading fails. The
                    // status code was read earlier and stays available.
                    response.close();
                }
                // A non-2xx reply is reported with its status code and the body already read is
                // discarded, so a 404 reaches onFailure(404).
                if (!response.isSuccessful()) {
                    Log.d(TAG, "http " + code + ": " + url);
                    deliverFailure(listener, code);
                    return;
                }
                if (listener == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(body);
                    }
                });
            }
        });
    }

    private static void deliverFailure(final onDisposeListener listener, final int code) {
        if (listener == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code);
            }
        });
    }

    /** 直接执行一个请求；HTTP 非 2xx 时走 onError */
    public static void onRequest(Request request, final OnCallBack callBack) {
        // Unlike execute, this sends the request as given, with no URL check and no onBefore, and
        // failures keep their IOException.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.d(TAG, "request failed: " + call.request().url() + " " + e);
                if (callBack == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                String body = null;
                IOException error = null;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? "" : responseBody.string();
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException naming the code and URL, so
                        // callers see it through onError and the body is ignored.
                        error = new IOException("HTTP " + response.code() + " " + call.request().url());
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                if (callBack == null) return;
                final String result = body;
                final IOException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callBack.onError(call, failure);
                            return;
                        }
                        // An IOException thrown by the caller's own onSuccess is also routed to
                        // onError. Other exceptions propagate on the main thread.
                        try {
                            callBack.onSuccess(call, result);
                        } catch (IOException e) {
                            callBack.onError(call, e);
                        }
                    }
                });
            }
        });
    }

    // ---------------- 下载 ----------------

    /** 设为 false 时停止正在进行的下载 */
    public static void setDownLoad(boolean down) {
        // The flag is cleared before cancelling, so the download callbacks, which check it, treat
        // the cancellation as a deliberate stop and stay silent.
        downLoad = down;
        if (!down) {
            Call call = downCall;
            if (call != null) call.cancel();
        }
    }

    /** 下载文件到 savePath/fileName；成功时 onSuccess 收到文件的完整路径 */
    public static void down(final String url, final String savePath, final String fileName, final onDownListener listener) {
        final HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // onBefore runs before the arguments are checked, so it is called even for invalid
                // input. The listener must not be null.
                listener.onBefore(url);
            }
        });
        if (httpUrl == null || savePath == null || fileName == null) {
            Log.w(TAG, "invalid download: " + url + " -> " + savePath + "/" + fileName);
            postDownFailure(listener, ERROR_NETWORK);
            return;
        }
        // Starting a download sets the shared flag and makes this call the one that setDownLoad
        // will cancel.
        downLoad = true;
        final Call call = client.newCall(new Request.Builder().url(httpUrl).get().build());
        downCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (downCall == call) downCall = null;
                // After a deliberate stop the failure is swallowed, so the listener gets neither
                // onFailure nor onSuccess.
                if (!downLoad || c.isCanceled()) return;   // 主动停止，不再回调
                Log.d(TAG, "download failed: " + url + " " + e);
                postDownFailure(listener, ERROR_NETWORK);
            }

            @Override
            public void onResponse(Call c, Response response) {
                File dir = new File(savePath);
                File file = new File(dir, fileName);
                try {
                    // A non-2xx reply or a missing body is reported with the status code, and
                    // postDownFailure also clears the flag.
                    if (!response.isSuccessful() || response.body() == null) {
                        postDownFailure(listener, response.code());
                        return;
                    }
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int n;
                        // The flag is checked on every chunk, so a stop takes effect within one 8
                        // KB buffer.
                        while ((n = in.read(buffer)) != -1) {
                            if (!downLoad) break;
                            out.write(buffer, 0, n);
                            done += n;
                            // Progress is posted only when the content length is known and the
                            // whole-number percent changes. With a length of 200000, the first
                            // 8192-byte chunk gives 8192*100/200000 = 4.
                            if (total > 0) {
                                final int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onProgress(percent);
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        // The output is closed even when a read or write fails, before the partial
                        // file is deleted in the catch.
                        out.close();
                    }
                    if (!downLoad) {
                        // 被 setDownLoad(false) 停止：删掉不完整的文件
                        file.delete();
                        return;
                    }
                    // Clearing the flag marks completion, so a later setDownLoad(false) has
                    // nothing to stop.
                    downLoad = false;
                    final String path = file.getAbsolutePath();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(path);
                        }
                    });
                } catch (IOException e) {
                    // A failed transfer leaves no partial file. The failure is reported only when
                    // the download was not stopped deliberately.
                    file.delete();
                    if (!downLoad || c.isCanceled()) return;
                    downLoad = false;
                    Log.d(TAG, "download failed: " + url + " " + e);
                    postDownFailure(listener, ERROR_NETWORK);
                } finally {
                    response.close();
                    // downCall is cleared only if it still refers to this call, so a newer
                    // download's reference is kept.
                    if (downCall == call) downCall = null;
                }
            }
        });
    }

    private static void postDownFailure(final onDownListener listener, final int code) {
        // Each download failure reported through here also resets the shared flag.
        downLoad = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs immediately, which keeps onBefore ahead of any
        // callback posted later; on other threads it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler.post(runnable);
    }

    // ---------------- 回调 ----------------

    public interface onDisposeListener {
        /** 发送之前（参数为请求地址） */
        void onBefore(String url);

        /** HTTP 2xx，参数为应答正文 */
        void onSuccess(String body);

        /** HTTP 状态码（非 2xx），请求失败时为 -1 */
        void onFailure(int code);
    }

    /**
     * Used by onRequest. onError receives network failures, read failures and non-2xx replies,
     * each as an IOException.
     */
    public interface OnCallBack {
        void onError(Call call, IOException e);

        void onSuccess(Call call, String response) throws IOException;
    }

    /**
     * Callbacks for down, all delivered on the main thread. onProgress comes only when the content
     * length is known, with values from 0 to 100.
     */
    public interface onDownListener {
        void onBefore(String url);

        void onProgress(int percent);

        void onSuccess(String path);

        void onFailure(int code);
    }
}
