// Stand-in for the Android_CN_OAID library (gzu-liyujiang), which no registry here serves. There
// is no vendor OAID service here, so the device id answered is the device's
// Settings.Secure.ANDROID_ID; when the device has none, onOAIDGetError is called.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public final class DeviceID {

    private DeviceID() { }

    /** Answers through the getter before returning. */
    public static void getOAID(Context context, IGetter getter) {
        if (getter == null) return;
        Context ctx = context != null ? context : DeviceIdentifier.getApplication();
        if (ctx == null) {
            getter.onOAIDGetError(new IllegalStateException("no context to read the device id"));
            return;
        }
        String id;
        try {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            getter.onOAIDGetError(e);
            return;
        }
        if (TextUtils.isEmpty(id)) {
            getter.onOAIDGetError(new IllegalStateException("the device has no ANDROID_ID"));
        } else {
            getter.onOAIDGetComplete(id);
        }
    }
}
