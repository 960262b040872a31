// Stand-in for MobTech ShareSDK, which no registry here serves: one share/login platform. Its
// client app is not installed here: isClientValid() is false, nothing is ever authorised, and
// share() and showUser() report onError (client not installed) to the listener on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Platform {

    /** Share type: a web page (title, text, image and link). */
    public static final int SHARE_WEBPAGE = 4;

    /** action values passed to the listener */
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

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

    /** Whether a login of this platform is stored: none is, as no client can authorise one. */
    public boolean isAuthValid() {
        return false;
    }

    /** Drops the stored login; none is stored. */
    public void removeAccount(boolean removeCookie) { }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Asks the client for the user's profile (login); fails, as the client is not installed. */
    public void showUser(String account) {
        reportNoClient(ACTION_USER_INFOR);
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
