// Stand-in for the Pangle (CSJ) ad SDK, which no registry here serves: constants the app passes to
// ad requests and to TTRewardVideoAd.showRewardVideoAd().
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {

    /** Portrait video orientation for AdSlot.Builder.setOrientation(). */
    public static final int VERTICAL = 1;

    private TTAdConstant() { }

    /** Scene in which a reward video is shown. */
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
