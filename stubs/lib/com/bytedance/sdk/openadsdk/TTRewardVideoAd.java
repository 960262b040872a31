// Stand-in for the Pangle (CSJ) ad SDK, which no registry here serves: a loaded reward video.
// Showing it plays it through at once: onAdShow, onVideoComplete, onRewardVerify and
// onRewardArrived (reward granted), onAdClose, posted in that order on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public final class TTRewardVideoAd {

    private final String codeId;
    private final Handler handler;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(String codeId, Handler handler) {
        this.codeId = codeId;
        this.handler = handler;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** A video is shown once; later calls do nothing. */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        if (shown) return;
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                RewardAdInteractionListener l = listener;
                if (l == null) return;
                l.onAdShow();
                l.onVideoComplete();
                l.onRewardVerify(true, 0, "", 0, "");
                Bundle extra = new Bundle();
                extra.putString("code_id", codeId);
                l.onRewardArrived(true, 0, extra);
                l.onAdClose();
            }
        });
    }
}
