// Stand-in for MobTech ShareSDK, which no registry here serves: the name of the WeChat friends platform,
// for ShareSDK.getPlatform().
package cn.sharesdk.wechat.friends;

public final class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() { }
}
