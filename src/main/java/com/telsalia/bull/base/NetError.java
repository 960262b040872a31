/*
 * Turns request failures into short toasts. The int overload maps -1 to a network message and
 * HTTP-style codes to texts chosen by range. The other two overloads prefer a non-blank server
 * message and fall back to the code. Every path ends in toast, which does nothing for a null
 * context.
 */
package com.telsalia.bull.base;

import android.content.Context;
import android.widget.Toast;

/**
 * 请求出错时的提示（短 Toast）。
 * showError(context, code)：NetUtils 的 onFailure 码（-1 为网络失败，其余为 HTTP 状态码）或接口的状态码；
 * showError(context, code, msg)：接口返回 code 不为 200 时，显示服务器的 msg；
 * showMsg(context, code, msg)：旧接口（code 为 "success" 之外的字符串）返回的提示。
 */
public class NetError {

    public static void showError(Context context, int code) {
        String text;
        // The checks run in order, so 401, 403 and 404 get their own texts before the ranges
        // apply. A code of 400 falls into the 300–499 branch with just the number, while 200 or
        // 600 reach the generic error-code text.
        if (code == NetUtils.ERROR_NETWORK) {
            text = "网络请求失败，请检查网络连接";
        } else if (code == 401 || code == 403) {
            text = "网络请求失败(" + code + ")，没有访问权限";
        } else if (code == 404) {
            text = "网络请求失败(404)，接口不存在";
        } else if (code >= 500 && code < 600) {
            text = "网络请求失败(" + code + ")，服务器繁忙";
        } else if (code >= 300 && code < 500) {
            text = "网络请求失败(" + code + ")";
        } else {
            text = "请求失败，错误码：" + code;
        }
        toast(context, text);
    }

    public static void showError(Context context, int code, String msg) {
        if (msg != null && !msg.trim().isEmpty()) {
            toast(context, msg);
        } else {
            showError(context, code);
        }
    }

    public static void showMsg(Context context, String code, String msg) {
        if (msg != null && !msg.trim().isEmpty()) {
            toast(context, msg);
        } else if (code != null && !code.isEmpty()) {
            toast(context, "请求失败：" + code);
        } else {
            toast(context, "请求失败");
        }
    }

    private static void toast(Context context, String text) {
        if (context == null) return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
