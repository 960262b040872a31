/*
 * Plays one rewarded video ad and reports back through the activity result. onCreate picks the ad
 * slot id from the "mode" extra, sizes the express view to the screen below the status bar, and
 * starts an asynchronous load; the ad is shown once its video is cached. Closing the ad sets
 * RESULT_OK and finishes. Load or playback errors show a dialog whose button finishes without
 * setting a result, so the caller sees Android's default RESULT_CANCELED.
 */
package com.telsalia.bull.activity.welcome;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.data.MemberData;

public class RewardVideoActivity extends AppCompatActivity {

    /**
     * Slot id used when the mode matches no case in onCreate.
     */
    private String codeID = "REWARD_VIDEO_CODE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        Function.setStatusBarColor(RewardVideoActivity.this, "#000000");

        String mode = getIntent().getStringExtra("mode");
        // A missing extra is treated as "miner"; any other unknown string keeps the field's
        // initial id.
        if (mode == null) mode = "miner";
        switch (mode) {
            case "task" : codeID = "REWARD_VIDEO_CODE_ID"; break;
            case "user" : codeID = "REWARD_VIDEO_CODE_ID"; break;
            case "miner" : codeID = "REWARD_VIDEO_CODE_ID"; break;
        }

        MemberData.MemberBean data = Function.getMemberData(RewardVideoActivity.this);
        // With no stored member, the uid falls back to "0".
        String uid = (data == null) ? "0" : data.getUid();

        final int[] screenSize = Function.getScreenSize(RewardVideoActivity.this);
        int widthPx = screenSize[0];
        // Usable height excludes the status bar; both sizes are later converted to dp because the
        // express view size is given in dp.
        int heightPx = screenSize[1] - Function.getStatusBarHeight(RewardVideoActivity.this);
        Log.d("myLogs", "RewardVideoActivity: widthPx=" + widthPx);
        Log.d("myLogs", "RewardVideoActivity: heightPx=" + heightPx);

        // The AdSlot below appends the current time to the uid, so the user id sent with each
        // request varies with when it was made.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeID)
                .setExpressViewAcceptedSize(Function.pxToDp(RewardVideoActivity.this, widthPx), Function.pxToDp(RewardVideoActivity.this, heightPx))
                .setUserID(uid + Function.getCurrentTime())
                .setMediaExtra("media_extra")
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        //播放视频的状态监听
        TTRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.e("myLogs", "Callback --> onAdShow");
            }
            @Override
            public void onAdVideoBarClick() {
                Log.e("myLogs", "Callback --> onAdVideoBarClick");
            }
            @Override
            public void onAdClose() {
                Log.e("myLogs", "Callback --> onAdClose.在这里面发放奖励");
                // Only this callback produces RESULT_OK; reward verification and reward arrival
                // below are only logged, so the result does not depend on them.
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void onVideoComplete() {
                Log.e("myLogs", "Callback --> onVideoComplete");
            }
            @Override
            public void onVideoError() {
                Log.e("myLogs", "Callback --> onVideoError");
                // Playback errors go through the same dialog as load errors.
                showErrorDialog("广告播放失败！");
            }
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String adId) {
                Log.e("myLogs", "Callback --> onRewardVerify");
            }
            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                Log.e("myLogs", "Callback --> onRewardArrived");
            }
            @Override
            public void onSkippedVideo() {
                Log.e("myLogs", "Callback --> onSkippedVideo");
            }
        };

        //请求广告，调用激励视频广告异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("myLogs", "Callback --> onError: " + code + ", " + message);
                showErrorDialog("广告加载失败！");
            }
            // Nothing is shown on this callback; display waits for the cached callback that
            // carries the ad.
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {

            }
            @Override
            public void onRewardVideoCached() {
                Log.e("myLogs", "Callback --> onRewardVideoCached1");
            }
            @Override
            public void onRewardVideoCached(final TTRewardVideoAd rewardVideoAd) {
                Log.e("myLogs", "Callback --> onRewardVideoCached2");
                //在获取到广告后展示
                if (rewardVideoAd != null) {
                    // The interaction listener is attached before showing so that close and error
                    // callbacks reach this activity.
                    rewardVideoAd.setRewardAdInteractionListener(mRewardAdInteractionListener);
                    rewardVideoAd.showRewardVideoAd(RewardVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                } else {
                    // A null ad is handled like a load error.
                    showErrorDialog("广告加载失败！");
                }
            }
        });
    }

    /**
     * Confirm dialog whose button hides itself and finishes the activity without calling
     * setResult.
     */
    private void showErrorDialog(String msg) {
        Dialog.showConfirmDialog(RewardVideoActivity.this, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.hideConfirmDialog();
                finish();
            }
        });
    }
}
