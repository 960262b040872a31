// Stand-in for MobTech ShareSDK, which no registry here serves: the name of the WeChat Moments platform,
// for ShareSDK.getPlatform().
package cn.sharesdk.wechat.moments;

public final class WechatMoments {

    public static final String NAME = "WechatMoments";

    private WechatMoments() { }
}
