// Stand-in for the Pangle (CSJ) ad SDK, which no registry here serves: the privacy controller the
// app subclasses to say which device data the SDK may read. The stand-in reads none.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    /** Whether the SDK may read the phone state (IMEI etc.). */
    public boolean isCanUsePhoneState() {
        return true;
    }
}
