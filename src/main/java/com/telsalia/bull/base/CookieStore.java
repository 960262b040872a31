/*
 * Implements the OkHttp cookie jar over one in-memory map, mirrored selectively into
 * SharedPreferences. Each cookie from a response goes into the map under a domain, path and name
 * key. It is also written to preferences when it has an expiry, or when that key is already
 * stored, so a session cookie once kept by setCookieStore stays persisted on later updates.
 * Requests read only from the map, which the Cookies constructor fills from preferences. Once
 * built, the map is touched only inside synchronized methods of Cookies.
 */
package com.telsalia.bull.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 应用内唯一的 Cookie 管理（NetUtils 的 OkHttpClient 通过它收发 Cookie）。
 * 带过期时间的 Cookie 自动保存到共享参数；会话 Cookie 只在内存中，
 * 登录成功后调用 setCookieStore(url) 把该地址的 Cookie 也保存下来，重启后仍然有效。
 * getCookieStore().removeAll() 清除全部（退出登录）。
 */
public class CookieStore implements CookieJar {

    private static final String PREFS_NAME = "cookie_Prefs";

    private static CookieStore instance;

    private final Cookies cookies;

    private CookieStore(Context context) {
        // Using the application context keeps a short-lived Activity passed to getInstance from
        // being held by this process-wide instance.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        cookies = new Cookies(prefs);
    }

    /**
     * Synchronized so two threads arriving first at once still share one instance; later calls
     * ignore their context argument.
     */
    public static synchronized CookieStore getInstance(Context context) {
        if (instance == null) {
            instance = new CookieStore(context);
        }
        return instance;
    }

    /** 已创建的实例，还没有创建时为 null */
    static synchronized CookieStore peek() {
        return instance;
    }

    public Cookies getCookieStore() {
        return cookies;
    }

    /** 保存该地址当前的全部 Cookie（包括会话 Cookie），下次启动继续使用 */
    public void setCookieStore(HttpUrl url) {
        if (url == null) return;
        // The URL first goes through NetUtils.target, and cookies are matched against what it
        // returns; unmatched ones are not written.
        cookies.keep(NetUtils.target(url));
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
        for (Cookie cookie : list) {
            cookies.add(cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookies.get(url);
    }

    /** 内存 + 共享参数中的 Cookie */
    public static class Cookies {
        private final SharedPreferences prefs;
        /**
         * LinkedHashMap keeps first-insertion order, so cookies go out in the order they were
         * first stored. Replacing an existing key keeps its original position.
         */
        private final Map<String, Cookie> memory = new LinkedHashMap<>();

        Cookies(SharedPreferences prefs) {
            this.prefs = prefs;
            long now = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            // Entries that fail to decode, or whose expiry has passed, are deleted from
            // preferences in one batch. The rest enter memory under their stored key, which is how
            // a kept session cookie survives a restart.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                Cookie cookie = decode(String.valueOf(entry.getValue()));
                if (cookie == null || (cookie.persistent() && cookie.expiresAt() < now)) {
                    editor.remove(entry.getKey());
                } else {
                    memory.put(entry.getKey(), cookie);
                }
            }
            editor.apply();
        }

        synchronized void add(Cookie cookie) {
            String key = key(cookie);
            if (cookie.persistent() && cookie.expiresAt() < System.currentTimeMillis()) {
                // 服务器用过期时间删除 Cookie
                memory.remove(key);
                prefs.edit().remove(key).apply();
                return;
            }
            memory.put(key, cookie);
            // A session cookie is written only if its key is already in preferences, that is, keep
            // stored it earlier. For example, a login session cookie refreshed after
            // setCookieStore overwrites its stored copy, while an unkept one stays memory-only and
            // is gone after a restart.
            if (cookie.persistent() || prefs.contains(key)) {
                prefs.edit().putString(key, encode(cookie)).apply();
            }
        }

        /** 该地址可用的 Cookie（顺带清掉过期的） */
        public synchronized List<Cookie> get(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            long now = System.currentTimeMillis();
            Iterator<Map.Entry<String, Cookie>> it = memory.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Cookie> entry = it.next();
                Cookie cookie = entry.getValue();
                // Expired entries are removed through the iterator, not the map, so the loop does
                // not fail with ConcurrentModificationException.
                if (cookie.persistent() && cookie.expiresAt() < now) {
                    it.remove();
                    prefs.edit().remove(entry.getKey()).apply();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }

        synchronized void keep(HttpUrl url) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, Cookie> entry : memory.entrySet()) {
                if (entry.getValue().matches(url)) {
                    editor.putString(entry.getKey(), encode(entry.getValue()));
                }
            }
            editor.apply();
        }

        /** 清除全部 Cookie */
        public synchronized boolean removeAll() {
            boolean had = !memory.isEmpty();
            memory.clear();
            // The return value reflects only the memory map before clearing; the preferences file
            // is emptied either way.
            prefs.edit().clear().apply();
            return had;
        }

        private static String key(Cookie cookie) {
            // Domain a.com, path /api and name sid give a.com/api|sid, so the same name on another
            // path is a separate entry.
            return cookie.domain() + cookie.path() + "|" + cookie.name();
        }

        // 保存格式：地址 + 换行 + Set-Cookie 文本
        private static String encode(Cookie cookie) {
            return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "\n" + cookie.toString();
        }

        private static Cookie decode(String value) {
            int split = value.indexOf('\n');
            if (split < 0) return null;
            HttpUrl url = HttpUrl.parse(value.substring(0, split));
            if (url == null) return null;
            return Cookie.parse(url, value.substring(split + 1));
        }
    }
}
