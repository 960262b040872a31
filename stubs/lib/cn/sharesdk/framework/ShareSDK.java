// Stand-in for MobTech ShareSDK, which no registry here serves: the platform lookup. No share
// client (WeChat) is installed here, so sharing reports that through the platform's listener; WeChat
// sign-in completes without it (see Platform).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public final class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    private ShareSDK() { }

    /** The platform of that NAME (one instance per name), or null for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        if (!Wechat.NAME.equals(name) && !WechatMoments.NAME.equals(name)) {
            return null;
        }
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
