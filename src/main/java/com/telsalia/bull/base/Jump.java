/*
 * Static helpers that open the app's screens. Each builds an explicit Intent for one activity
 * class, stores any arguments as string extras under fixed keys, and starts it from the caller's
 * Context. The receiving screens read those values back by the same keys, so a key renamed here
 * must also be renamed in the matching activity. loginVerify and the two-argument shop only
 * forward to another method, so they behave like the method they call. systemBrowser hands its
 * target to whatever installed app handles a view action, and shows a toast if that fails.
 */
package com.telsalia.bull.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.AssetsActivity;
import com.telsalia.bull.activity.admin.AdminLoginActivity;
import com.telsalia.bull.activity.app.GameListActivity;
import com.telsalia.bull.activity.app.ImageEnlargeActivity;
import com.telsalia.bull.activity.app.ShareToolActivity;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.activity.browse.BrowseListActivity;
import com.telsalia.bull.activity.chat.ChatActivity;
import com.telsalia.bull.activity.packet.PacketActivity;
import com.telsalia.bull.activity.share.RankingActivity;
import com.telsalia.bull.activity.shop.ShopInfoActivity;
import com.telsalia.bull.activity.sign.SignActivity;
import com.telsalia.bull.activity.stock.StockActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.user.UserFromActivity;
import com.telsalia.bull.activity.user.UserProfileActivity;
import com.telsalia.bull.activity.user.UserLoginActivity;
import com.telsalia.bull.activity.user.UserRegisterActivity;
import com.telsalia.bull.activity.user.UserVipActivity;

public class Jump {

    // 跳转-登录
    public static void login(Context mContext) {
        Intent intent = new Intent(mContext, UserLoginActivity.class);
        mContext.startActivity(intent);
    }

    // 跳转-登录（旧页面的登录校验入口）
    public static void loginVerify(Context mContext) {
        // Forwards unchanged, so login-check callers get the same login screen as login.
        login(mContext);
    }

    // 跳转-后台管理员登录
    public static void adminLogin(Context mContext) {
        Intent intent = new Intent(mContext, AdminLoginActivity.class);
        mContext.startActivity(intent);
    }

    // 跳转-个人信息
    public static void profile(Context mContext) {
        Intent intent = new Intent(mContext, UserProfileActivity.class);
        mContext.startActivity(intent);
    }

    // 跳转-店铺
    public static void shop(Context context, String uid, String appcode) {
        Intent intent = new Intent(context, ShopInfoActivity.class);
        // Extras are set only for non-null arguments, so without a user the "touid" key is simply
        // absent.
        if (uid != null) intent.putExtra("touid", uid);
        // A null appcode is replaced by the fixed default "niubang", so the shop screen gets an
        // "appcode" extra on both branches.
        if (appcode != null) intent.putExtra("appcode", appcode);
        else intent.putExtra("appcode", "niubang");
        context.startActivity(intent);
    }

    // 跳转-店铺（旧页面的两参数入口）
    public static void shop(Context context, String uid) {
        // Passing null for appcode makes the three-argument version fill in its default code.
        shop(context, uid, null);
    }

    // 跳转-聊天
    public static void chat(Context context, String uid, String nickname) {
        Intent intent = new Intent(context, ChatActivity.class);
        // uid and nickname are each optional, and either may be left out on its own.
        if (uid != null) intent.putExtra("uid", uid);
        if (nickname != null) intent.putExtra("nickname", nickname);
        context.startActivity(intent);
    }

    // 跳转-任务详情
    public static void taskView(Context context, String tid) {
        Intent intent = new Intent(context, TaskViewActivity.class);
        if (tid != null) intent.putExtra("tid", tid);
        context.startActivity(intent);
    }

    // 跳转-放大图片
    public static void enlargeImage(Context context, String imageUrl) {
        Intent intent = new Intent(context, ImageEnlargeActivity.class);
        // Unlike the optional extras above, this one is put even when imageUrl is null.
        intent.putExtra("imageUrl", imageUrl);
        context.startActivity(intent);
    }

    // 跳转-排行
    public static void rank(Context context) {
        Intent intent = new Intent(context, RankingActivity.class);
        context.startActivity(intent);
    }

    // 跳转-分享工具
    public static void shareTools(Context context) {
        Intent intent = new Intent(context, ShareToolActivity.class);
        // The fade-in override comes after startActivity so that it applies to this transition.
        // The cast needs the context to be an Activity; any other Context fails with
        // ClassCastException here.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    // 跳转-通讯录
    public static void contacts(Context context) {
        Intent intent = new Intent(context, UserFromActivity.class);
        context.startActivity(intent);
    }

    // 跳转-signActivity
    public static void sign(Context context) {
        Intent intent = new Intent(context, SignActivity.class);
        context.startActivity(intent);
    }

    // 跳转-股市
    public static void stock(Context context) {
        Intent intent = new Intent(context, StockActivity.class);
        context.startActivity(intent);
    }

    // 跳转-内置浏览器
    public static void browser(Context context, String title, String url, String type) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra("browserTitle", title);
        if (url != null && url.startsWith("http")) {
            intent.putExtra("browserAddress", url);
        } else {
            intent.putExtra("browserAddress", "http://api.service.example/" + url);
        }
        // Without a type the browser screen gets "default", so the "browserType" extra is present
        // on both branches.
        if (type != null) {
            intent.putExtra("browserType", type);
        } else {
            intent.putExtra("browserType", "default");
        }
        context.startActivity(intent);
    }

    // 跳转-系统浏览器
    public static void systemBrowser(Context context, String url) {
        try {
            // Unlike browser, no host is prefixed here, so the string must already be a full URI
            // that an outside app can open.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception while parsing or starting is caught and shown as a toast with the
            // address. One example is when no installed app can handle the URI.
            Dialog.toast(context, "打开失败：" + url);
        }
    }

    // 跳转-注册页面
    public static void register(Context context) {
        Intent intent = new Intent(context, UserRegisterActivity.class);
        context.startActivity(intent);
    }

    // 跳转-账户
    public static void assets(Context context) {
        Intent intent = new Intent(context, AssetsActivity.class);
        context.startActivity(intent);
    }

    // 跳转-小游戲
    public static void game(Context context) {
        Intent intent = new Intent(context, GameListActivity.class);
        context.startActivity(intent);
    }

    // 跳转-红包
    public static void packet(Context context) {
        Intent intent = new Intent(context, PacketActivity.class);
        context.startActivity(intent);
    }

    // 跳转-浏览
    public static void browse(Context context) {
        Intent intent = new Intent(context, BrowseListActivity.class);
        context.startActivity(intent);
    }

    // 跳转-获取VIP
    public static void viper(Context context) {
        Intent intent = new Intent(context, UserVipActivity.class);
        context.startActivity(intent);
    }
}
