// Stand-in for the Android_CN_OAID library (gzu-liyujiang), which no registry here serves: the
// registration call made once the user has agreed to the privacy policy.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public final class DeviceIdentifier {

    private static Application application;

    private DeviceIdentifier() { }

    /** Keeps the application, so that later lookups can do without a context of their own. */
    public static void register(Application app) {
        application = app;
    }

    static Application getApplication() {
        return application;
    }
}
