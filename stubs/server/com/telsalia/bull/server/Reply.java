// Stand-in for the app's servers, which can't be had here.
package com.telsalia.bull.server;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP answer, plus the {"code","msg","data"} envelope of the member/... and api/... paths. */
public class Reply {

    int status;
    Object body;
    String type = "application/json; charset=utf-8";
    final Map<String, String> headers = new LinkedHashMap<>();

    public static Reply of(int status, Object body) {
        Reply r = new Reply();
        r.status = status;
        r.body = body;
        return r;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Reply type(String contentType) {
        type = contentType;
        return this;
    }

    public static JSONObject ok(String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    public static JSONObject ok(Object data) {
        return ok("请求成功", data);
    }

    public static JSONObject fail(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", null);
        return o;
    }

    /** The answer for requests that need a logged-in member but carry no valid token or cookie. */
    public static JSONObject needLogin() {
        return fail(401, "请先登录");
    }
}
