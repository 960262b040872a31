// Stand-in for MobTech ShareSDK, which no registry here serves: one share/login platform. Its
// client app is not installed here: isClientValid() is false and share() reports onError (client not
// installed) to the listener on the main looper. Sign-in is a service that can't be had here: showUser()
// of the WeChat platform completes the authorisation without the client, with a WeChat identity computed
// from the device (the ANDROID_ID the OAID stand-in answers); the other platforms report onError.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.sharesdk.wechat.friends.Wechat;

public class Platform {

    /** Share type: a web page (title, text, image and link). */
    public static final int SHARE_WEBPAGE = 4;

    /** action values passed to the listener */
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;
    private boolean authorised;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the platform's client app is installed: never, here. */
    public boolean isClientValid() {
        return false;
    }

    /** Whether a login of this platform is stored: one is, once showUser() has completed. */
    public boolean isAuthValid() {
        return authorised;
    }

    /** Drops the stored login. */
    public void removeAccount(boolean removeCookie) {
        authorised = false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Authorises and answers the user's profile (login): for WeChat openid, unionid, nickname, sex and headimgurl,
     * computed from the device id; the other platforms fail, as their client is not installed.
     */
    public void showUser(String account) {
        if (!Wechat.NAME.equals(name)) {
            reportNoClient(ACTION_USER_INFOR);
            return;
        }
        DeviceID.getOAID(application(), new IGetter() {
            @Override
            public void onOAIDGetComplete(String id) {
                final HashMap<String, Object> user = new HashMap<>();
                user.put("openid", hash("openid:" + id));
                user.put("unionid", hash("unionid:" + id));
                user.put("nickname", "微信用户" + hash(id).substring(0, 6));
                user.put("sex", "0");
                user.put("headimgurl", "");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        authorised = true;
                        if (listener != null) listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
                    }
                });
            }

            @Override
            public void onOAIDGetError(final Exception error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onError(Platform.this, ACTION_USER_INFOR, error);
                    }
                });
            }
        });
    }

    private static String hash(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** The running application (the SDK needs no init call for it), or null. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Shares through the client; fails, as the client is not installed. */
    public void share(ShareParams params) {
        reportNoClient(ACTION_SHARE);
    }

    private void reportNoClient(final int action) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action,
                        new IllegalStateException("The " + name + " client is not installed"));
            }
        });
    }

    /** What to share; kept as named values. */
    public static class ShareParams {

        private final Map<String, Object> params = new HashMap<>();

        public ShareParams() { }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        @Override
        public String toString() {
            return params.toString();
        }
    }
}
