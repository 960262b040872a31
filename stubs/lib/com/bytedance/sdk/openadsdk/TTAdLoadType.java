// Stand-in for the Pangle (CSJ) ad SDK, which no registry here serves: how an ad is loaded
// (LOAD = load now, for showing at once).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
