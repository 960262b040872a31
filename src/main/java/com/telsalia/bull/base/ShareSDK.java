/*
 * Wraps the WeChat OpenSDK behind static methods that share one lazily created IWXAPI. Each public
 * action first calls canNotShare, which creates the API if needed and returns early with a toast
 * when WeChat is missing. It then fills in an SDK request and sends it through sendReq. platform
 * is static state set beforehand by setPlatform and read when sharing, and isPay is a public flag
 * the payment flow sets and clears outside this class.
 */
package com.telsalia.bull.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telsalia.bull.data.WeChatData;

import java.io.ByteArrayOutputStream;

/**
 * 微信开放平台封装: 登录、分享网页、打开小程序、支付.
 * 结果由 wxapi.WXEntryActivity (登录/分享/小程序) 和 wxapi.WXPayEntryActivity (支付) 接收.
 * 未安装微信时提示 "未安装微信" 并直接返回.
 */
public class ShareSDK {

    // 与 wxapi 两个回调页面使用同一个 AppID
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // 分享缩略图边长(px), 微信要求缩略图不超过 32KB
    private static final int THUMB_SIZE = 120;
    /**
     * thumbData keeps lowering JPEG quality until the thumbnail fits within this many bytes.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * Built from the application context, so an Activity passed to any method here is not what the
     * API holds.
     */
    private static IWXAPI api;
    // 分享目标: 0-微信好友, 1-朋友圈
    private static int platform = 0;

    // 微信支付成功 (WXPayEntryActivity 设置), 回到充值页面后确认订单并清除
    public static boolean isPay = false;

    // 注册到微信
    public static void register(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    private static IWXAPI getApi(Context context) {
        // Lets any method run before register is called explicitly.
        if (api == null) register(context);
        return api;
    }

    /**
     * 不能调用微信时返回 true (未安装微信), 并提示用户.
     */
    public static boolean canNotShare(Context context) {
        if (!getApi(context).isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * 微信授权登录
     *
     * @param state 回传给 WXEntryActivity 的 state: "login" 登录, "bind" 绑定
     */
    public static void weChatLogin(Context context, String state) {
        if (canNotShare(context)) return;
        SendAuth.Req req = new SendAuth.Req();
        // This scope asks for user info, not just a silent authorisation.
        req.scope = "snsapi_userinfo";
        req.state = state;
        getApi(context).sendReq(req);
    }

    /**
     * 打开微信小程序
     *
     * @param userName 小程序原始ID
     * @param path     小程序页面路径
     */
    public static void weChatMinApp(Context context, String userName, String path) {
        if (canNotShare(context)) return;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        // Always opens the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        getApi(context).sendReq(req);
    }

    // 分享目标: 0-微信好友, 1-朋友圈
    public static void setPlatform(int value) {
        // Stays set for every later share until changed. Any value other than 1 shares to a friend
        // chat.
        platform = value;
    }

    /**
     * 分享网页到 setPlatform 选定的目标
     */
    public static void weChatShareWebpage(Context context, String title, String description, String url, Bitmap icon) {
        if (canNotShare(context)) return;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        byte[] thumb = thumbData(icon);
        if (thumb != null) msg.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp keeps each transaction string distinct between calls.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = platform == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getApi(context).sendReq(req);
    }

    /**
     * 微信支付: 用服务器下单 (member/account/placeBalance) 返回的参数调起微信.
     * package 固定为 "Sign=WXPay" (APP 支付).
     */
    public static void weChatPay(Activity activity, WeChatData.WeChatBean order) {
        if (canNotShare(activity)) return;
        if (order == null) return;
        PayReq req = new PayReq();
        // Falls back to this class's APP_ID when the order carries no appid.
        req.appId = TextUtils.isEmpty(order.getAppid()) ? APP_ID : order.getAppid();
        req.partnerId = order.getPartnerid();
        req.prepayId = order.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = order.getNoncestr();
        req.timeStamp = order.getTimestamp();
        req.sign = order.getSign();
        getApi(activity).sendReq(req);
    }

    // 缩略图: 缩放后压缩为 JPEG, 超过大小限制则降低质量
    private static byte[] thumbData(Bitmap icon) {
        if (icon == null) return null;
        // Always scaled to 120 by 120, so a non-square icon is stretched.
        Bitmap thumb = Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true);
        byte[] data = null;
        // Tries quality 90, 70, 50, 30 and 10. If even 10 is over the limit, the last, oversized
        // result is still returned.
        for (int quality = 90; quality >= 10; quality -= 20) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            if (data.length <= THUMB_MAX_BYTES) break;
        }
        // createScaledBitmap can hand back the same object when no scaling is needed. Recycling it
        // then would destroy the caller's bitmap.
        if (thumb != icon) thumb.recycle();
        return data;
    }
}
