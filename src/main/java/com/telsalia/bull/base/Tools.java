/*
 * Static helpers for the clipboard, installed-package info, the soft keyboard, HTML text,
 * launching QQ groups and other apps, plus accessors for app-wide data. Launch helpers add
 * FLAG_ACTIVITY_NEW_TASK when the context may not be an Activity, and they report failures with
 * Dialog.toast instead of throwing. The data accessors go through getApp, which returns null
 * unless the application context is MyApplication. So the getters return null and the setter does
 * nothing for a null context or any other Application.
 */
package com.telsalia.bull.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;

/**
 * 系统相关工具：剪贴板、应用信息、输入法、外部跳转、全局数据
 */
public class Tools {

    // 复制到剪贴板
    public static void copyData(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service and null text both give the same failure toast.
        if (clipboard == null || text == null) {
            Dialog.toast(context, "复制失败");
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Dialog.toast(context, "复制成功！");
    }

    // 已安装应用的信息，未安装返回 null
    public static PackageInfo getAppByPackageName(Context context, String packageName) {
        // Null or empty names return null without querying the package manager.
        if (packageName == null || packageName.isEmpty()) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // 本应用版本号
    @SuppressWarnings("deprecation")
    public static long getAppVersion(Context context) {
        PackageInfo info = getAppByPackageName(context, context.getPackageName());
        if (info == null) {
            // 0 means this app's own package info could not be read.
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9 the long version code is used. It can hold a value that the old int
            // versionCode cannot.
            return info.getLongVersionCode();
        }
        return info.versionCode;
    }

    // 本应用版本名
    public static String getAppVersionName(Context context) {
        PackageInfo info = getAppByPackageName(context, context.getPackageName());
        // Never returns null, so callers can show the result directly.
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    // 系统 SDK 版本
    public static int getSystemSDK() {
        return Build.VERSION.SDK_INT;
    }

    // 隐藏软键盘
    public static void hideInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A current focus and window are only available from an Activity, so other contexts are
        // ignored.
        if (imm == null || !(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies a window token, so the keyboard
            // can still be hidden.
            focus = ((Activity) context).getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    // 弹出软键盘
    public static void showInput(Context context, View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable first so that requestFocus can succeed before the keyboard is
        // asked for.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // html 文本
    @SuppressWarnings("deprecation")
    public static Spanned htmlText(String html) {
        if (html == null) {
            html = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Legacy mode keeps the same block spacing as the older single-argument fromHtml used
            // below.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    // 是否有应用能处理该 Intent
    public static boolean isValidIntent(Context context, Intent intent) {
        // A null intent counts as invalid without querying the package manager.
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * 加入QQ群
     *
     * @param key 群 key
     * @return 是否成功拉起 QQ
     */
    public static boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The key is appended as the final k value of the already URL-encoded inner address.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Dialog.toast(context, "未安装手机QQ或安装的版本不支持");
            return false;
        }
    }

    // 启动其他应用
    public static void startApp(Context context, String packageName) {
        // A null package name gets the same "install first" toast as an app that is not installed.
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Dialog.toast(context, "请先安装APP！");
            return;
        }
        // The flag is added every time, even when the context is an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Dialog.toast(context, "打开失败");
        }
    }

    // 设置状态栏，见 Function.setStatusBarColor
    public static void setStatusBarColor(Activity activity, String color) {
        Function.setStatusBarColor(activity, color);
    }

    // ******************************** 全局数据 ********************************

    private static MyApplication getApp(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        // Any other Application type makes every data accessor below fall back to null or do
        // nothing.
        if (app instanceof MyApplication) {
            return (MyApplication) app;
        }
        return null;
    }

    // 当前登录会员，未登录为 null
    public static MemberData.MemberBean getMemberData(Context context) {
        MyApplication app = getApp(context);
        return app == null ? null : app.getMemberData();
    }

    // 保存登录会员
    public static void setMemberData(Context context, MemberData.MemberBean memberData) {
        MyApplication app = getApp(context);
        if (app != null) {
            app.setMemberData(memberData);
        }
    }

    // 平台公共数据，未获取为 null
    public static CommonData.DataBean getCommonData(Context context) {
        MyApplication app = getApp(context);
        return app == null ? null : app.getCommonData();
    }

    // 设备标识（OAID），未获取为 null
    public static String getDeviceId(Context context) {
        MyApplication app = getApp(context);
        return app == null ? null : app.getOaid();
    }
}
