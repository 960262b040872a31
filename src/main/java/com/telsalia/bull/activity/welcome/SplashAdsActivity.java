/*
 * Shows a splash ad on launch, then moves on to MainActivity. The ad is requested with a 3000 ms
 * timeout. Load failure, render failure, a null ad or view, and the ad closing all end in
 * openMainActivity, which starts MainActivity and finishes this screen. onStop and onResume
 * together send the user straight on after returning from elsewhere, and the back key is swallowed
 * so the splash cannot be left except toward the main screen.
 */
package com.telsalia.bull.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.base.Function;

public class SplashAdsActivity extends Activity {

    /**
     * Load timeout in milliseconds, passed as the last argument of loadSplashAd.
     */
    private static final int AD_TIME_OUT = 3000;
    /**
     * Set once the activity has been stopped; the next onResume then goes to MainActivity.
     */
    private boolean forceGoMain = false;
    private FrameLayout mSplashContainer;
    private LinearLayout mSplashFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ads);
        Function.setStatusBarColor(SplashAdsActivity.this, "#222222");
        mSplashFooter = findViewById(R.id.splashFooter);
        mSplashContainer = findViewById(R.id.splashContainer);

        final int[] screenSize = Function.getScreenSize(SplashAdsActivity.this);
        int widthPx = screenSize[0];
        int heightPx = screenSize[1] - Function.getStatusBarHeight(SplashAdsActivity.this);
        // Image height is six sevenths of the usable height, multiplying first so integer division
        // loses less. Example: a 2400 px screen with a 100 px status bar gives heightPx 2300, and
        // 2300 * 6 / 7 = 1971.
        int imageAcceptHeight = heightPx * 6 / 7;

        // step1:创建TTAdNative对象，用于调用广告请求接口
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        //    step2:创建AdSlot对象，用于传递广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("SPLASH_CODE_ID") //广告id:开屏
                .setImageAcceptedSize(widthPx, imageAcceptHeight) //设置广告的图片期望宽高
                .setExpressViewAcceptedSize(Function.pxToDp(SplashAdsActivity.this, widthPx), Function.pxToDp(SplashAdsActivity.this, heightPx)) //期望模板广告view的size,单位dp
                .setAdLoadType(TTAdLoadType.LOAD) //加载广告的类型，是用于预加载还是实时加载的控制
                .build();
        //  step3:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess() {  //应用开屏广告广告加载成功
                Log.d("myLogs", "SplashAdsActivity: onSplashLoadSuccess");
            }
            @Override
            public void onSplashLoadFail(CSJAdError error) { //广告加载失败
                Log.d("myLogs", "SplashAdsActivity: onSplashLoadFail error" + error.getMsg());
                openMainActivity();
            }
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) { //应用开屏广告广告渲染成功
                // A success callback without an ad goes on to the main screen rather than leaving
                // a blank splash.
                if (ad == null) {
                    openMainActivity();
                    return;
                }
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) { }
                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // Any close type leads to the main screen.
                        openMainActivity();
                    }
                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) { }
                });
                View view = ad.getSplashView();
                // The view is attached only while the activity is still running; otherwise the app
                // goes on to the main screen.
                if (view != null && mSplashContainer != null && !SplashAdsActivity.this.isFinishing()) {
                    mSplashFooter.setVisibility(View.VISIBLE);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    mSplashContainer.setBackgroundColor(ContextCompat.getColor(SplashAdsActivity.this, R.color.whiteColor));
                    // Clearing first keeps the container to exactly one splash view.
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                } else {
                    openMainActivity();
                }
            }
            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) { //开屏广告渲染失败
                Log.d("myLogs", "SplashAdsActivity: onSplashRenderFail");
                openMainActivity();
            }
        }, AD_TIME_OUT);
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume: coming back after onStop, for example after switching
        // away from the app, goes straight to MainActivity instead of staying on the splash.
        if (forceGoMain) openMainActivity();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        forceGoMain = true;
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back and home key codes, so they never reach the default
        // handling that would close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) return true;
        return super.onKeyDown(keyCode, event);
    }
}
