// Stand-in for the Pangle (CSJ) ad SDK, which no registry here serves: the manager returned by
// TTAdSdk.getAdManager().
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {

    TTAdManager() { }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * The real SDK asks here for the phone-state and location permissions it uses for targeting.
     * The stand-in reads no device data, so there is nothing to ask for.
     */
    public void requestPermissionIfNecessary(Context context) { }
}
