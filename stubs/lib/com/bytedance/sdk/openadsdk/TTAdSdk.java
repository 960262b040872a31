// Stand-in for the Pangle (CSJ) ad SDK, which no registry here serves: the entry point.
// init() always succeeds; the ad manager it hands out serves blank ads that run their full
// listener sequence, so the app's code after each ad runs.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();
    /** The settings of the last init(); the blank ads do not depend on them. */
    private static TTAdConfig config;

    private TTAdSdk() { }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /**
     * Keeps the config and reports success on the main looper, as the SDK answers asynchronously.
     */
    public static void init(Context context, TTAdConfig adConfig, final InitCallback callback) {
        config = adConfig;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
