// Stand-in for the Pangle (CSJ) ad SDK, which no registry here serves: one loaded express
// (template) ad of a draw feed. The app only receives it in a list; it has no content here.
package com.bytedance.sdk.openadsdk;

public final class TTNativeExpressAd {

    TTNativeExpressAd() { }
}
