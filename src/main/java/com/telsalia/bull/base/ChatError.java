/*
 * Maps a chat error code to a Chinese message and shows it as a short toast through Dialog.toast.
 */
package com.telsalia.bull.base;

import android.content.Context;

/**
 * 聊天接口错误提示
 * 外层 code（200 以外）与内层 result_status（2000 以外）都交给 showError
 */
public class ChatError {

    public static void showError(Context context, int code) {
        Dialog.toast(context, getMessage(code));
    }

    // 错误码对应的提示
    private static String getMessage(int code) {
        // HTTP-style codes (401, 500) and 2000-range result codes share one switch, so a new entry
        // must not reuse a number from the other range. Anything unlisted falls to default, which
        // shows the number, for example 2010 gives the generic text with (2010).
        switch (code) {
            case -1:
                return "消息发送失败，请稍后再试！";
            case 401:
            case 403:
                return "聊天登录已失效，请重新进入聊天！";
            case 404:
                return "聊天服务不存在！";
            case 500:
                return "聊天服务器繁忙，请稍后再试！";
            case 2001:
                return "参数错误！";
            case 2002:
                return "签名错误！";
            case 2003:
                return "聊天登录已过期，请重新进入聊天！";
            case 2004:
                return "用户不存在！";
            case 2009:
                return "对方还不是你的好友，请先申请添加好友！";
            case 2029:
                return "对方开启了好友验证，请先申请添加好友！";
            default:
                return "聊天服务异常 (" + code + ")";
        }
    }
}
