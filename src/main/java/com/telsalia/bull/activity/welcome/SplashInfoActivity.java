/*
 * Shows a launch screen chosen by the splash mode in the application's cached common data, then
 * hands off to MainActivity. Mode "1" shows a third-party splash ad and leaves only through the ad
 * callbacks. Mode "2" shows a promoted task card, and any other mode shows a static image; both
 * rely on a 3-second fallback timer. Alongside the screen, it starts background requests for
 * member info, top tasks and (on one platform) bid tasks, and writes their results back into the
 * application. The forceGoMain flag is shared by the timer, the tap handlers, onStop and onResume,
 * so that returning to this screen from anywhere exits to main.
 */
package com.telsalia.bull.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.gyf.immersionbar.ImmersionBar;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.taskdisplay.TaskBidData;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.Platform;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.SlantBackground;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SplashInfoActivity extends Activity {
    
    /**
     * Used twice: as the millisecond delay of the fallback timer in image and task modes, and as
     * the timeout argument passed to loadSplashAd.
     */
    private static final int AD_TIME_OUT = 3000;
    
    // 早退标记
    private boolean forceGoMain = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * fallback Runnable runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    
    // 界面组件
    private View slantBackground;
    /**
     * Holds the ad's splash view in mode "1"; it is hidden in image mode.
     */
    private FrameLayout splashAds;
    /**
     * Both boxes start hidden; ad mode shows splashBox only after the ad renders, and image mode
     * shows it at once.
     */
    private LinearLayout splashBox;
    /**
     * Becomes visible only when getTaskBid finds a "start_up" task.
     */
    private FrameLayout splashTaskBox;
    
    // 广告类型
    private CommonData.DataBean commonData;
    /**
     * Filled from the "start_up" bid task. While it is still null, tapping the task box opens
     * TaskViewActivity without a "tid" extra.
     */
    private String splashTaskID;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_splash_info);
    
        // 初始化组件
        slantBackground = findViewById(R.id.slantBackground);
        splashAds = findViewById(R.id.splashAds);
        splashBox = findViewById(R.id.splashBox);
        // Hidden first so that a failed ad or a missing task never leaves an empty frame on
        // screen.
        splashBox.setVisibility(View.GONE);
        splashTaskBox = findViewById(R.id.splashTaskBox);
        splashTaskBox.setVisibility(View.GONE);
    
        // 读取App数据
        commonData = ((MyApplication) getApplication()).getCommonData();
    
        // With no cached data, the screen goes straight to main and none of the background
        // requests run.
        if (commonData != null) {
            // 启动画面模式. 0-图片, 1-广告, 2-任务
            if (commonData.getSplash_mode().equals("1")) {
                // Ad mode posts no fallback timer; leaving depends on the load-fail, render-fail
                // and close callbacks.
                initSplashView();
            } else {
                // This requires a non-null splash mode; WelcomeActivity starts this screen only
                // when the mode is non-null and not "0".
                if (commonData.getSplash_mode().equals("2")) {
                    initTaskView();
                } else {
                    // Every mode other than "1" and "2", including "0", falls back to image mode
                    // with dark status icons and a white navigation bar.
                    ImmersionBar.with(this)
                            .statusBarDarkFont(true)
                            .navigationBarColor(R.color.whiteColor)
                            .init();
        
                    initImageView();
                }
                // 显示超时判断
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Skipped once the user has tapped through or the activity has stopped; in
                        // that case onResume performs the exit instead.
                        if (!forceGoMain) {
                            openMainActivity();
                        }
                    }
                }, AD_TIME_OUT);
            }
            // 获取用户信息.
            getMemberData();
            // 获取单页任务. 任务平台入口.
            if ("niubang".equals(Platform.union.getValue()))
                getTaskBid();
            // Runs on every platform, whereas getTaskBid runs only when Platform.union's value is
            // "niubang".
            getTaskTop();
        } else {
            openMainActivity();
        }
    }
    
    // 初始化头条开屏广告
    private void initSplashView() {
        int[] screenSize = Function.getScreenSize(this);
        int screenWidth = screenSize[0];
        // The usable height excludes the status bar.
        int screenHeight = screenSize[1] - Function.getStatusBarHeight(this);
        // Accepted image height is 6/7 of the usable height. For example, 2340 px minus 90 px
        // gives 2250, and 2250*6/7 is 1928 by integer division. The express size below uses the
        // full usable height in dp.
        int adHeight = screenHeight * 6 / 7;
        
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = ttAdManager.createAdNative(this);
        mTTAdNative.loadSplashAd(new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setImageAcceptedSize(screenWidth, adHeight)
                .setExpressViewAcceptedSize(
                        Function.pxToDp(this, screenWidth),
                        Function.pxToDp(this, screenHeight))
                .setAdLoadType(TTAdLoadType.LOAD)
                .build(), new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess() {
                Log.d("myLogs", "SplashAdsActivity: onSplashLoadSuccess");
            }
            
            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.d("myLogs", "SplashAdsActivity: onSplashLoadFail error" + csjAdError.getMsg());
                // A failed load exits immediately rather than waiting out the timeout.
                openMainActivity();
            }
            
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Log.d("myLogs", "SplashInfoActivity: onSplashRenderSuccess");
                // A null ad is treated like a render failure.
                if (csjSplashAd == null) {
                    openMainActivity();
                    return;
                }
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                    
                    }
                    
                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                    }
                    
                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        // Closing the ad, for whatever reason the int reports, is the normal way
                        // out of ad mode.
                        openMainActivity();
                    }
                });
                View splashView = csjSplashAd.getSplashView();
                // The isFinishing check keeps the ad from being attached after an earlier
                // openMainActivity has already started leaving.
                if (splashView != null && splashAds != null && !isFinishing()) {
                    ImmersionBar.with(SplashInfoActivity.this)
                            .statusBarDarkFont(true)
                            .navigationBarColor(R.color.whiteColor)
                            .init();
                    
                    splashBox.setVisibility(View.VISIBLE);
                    // Clears any earlier child so the frame holds exactly one ad view.
                    splashAds.removeAllViews();
                    splashAds.addView(splashView);
                } else {
                    openMainActivity();
                }
            }
            
            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Log.d("myLogs", "SplashAdsActivity: onSplashRenderFail");
                openMainActivity();
            }
        }, AD_TIME_OUT);
    }
    
    // 初始化任务开屏广告
    private void initTaskView() {
        SlantBackground background = SlantBackground.builder()
                .left(61).right(25)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor))
                .bottomColor(ContextCompat.getColor(this, R.color.whiteColor))
                .build();
        // The background is set here, but the view is only made visible by getTaskBid when a
        // "start_up" task arrives.
        slantBackground.setBackground(background);
        // 任务信息框的点击事件
        LinearLayout taskBox = findViewById(R.id.taskBox);
        taskBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag disarms the fallback timer; when the user comes back from the
                // task page, onResume sends them to main.
                forceGoMain = true;
                Intent intent = new Intent(SplashInfoActivity.this, TaskViewActivity.class);
                if (splashTaskID != null) {
                    intent.putExtra("tid", splashTaskID);
                }
                startActivity(intent);
            }
        });
    }
    
    // 初始化图片广告
    private void initImageView() {
        // 隐藏广告框, 展示图片框
        splashAds.setVisibility(View.GONE);
        // Image mode reuses splashBox but hides the ad frame inside it.
        splashBox.setVisibility(View.VISIBLE);
        ImageView splashImage = findViewById(R.id.splashImage);
        splashImage.setVisibility(View.VISIBLE);
    
        // 加载广告图片
        if (commonData.getSplash_image() != null) {
            // Without an image URL, the ImageView stays empty until the timer fires.
            Picasso.with(this).load(commonData.getSplash_image()).into(splashImage);
        }
        // 根据url设定跳转
        if (commonData.getSplash_url() != null && !commonData.getSplash_url().isEmpty()) {
            // The image is clickable only when a non-empty URL is configured; otherwise taps do
            // nothing.
            splashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same hand-off as the task box: the timer is disarmed and the exit happens in
                    // onResume after the browser returns.
                    forceGoMain = true;
                    Jump.browser(SplashInfoActivity.this, "活动", commonData.getSplash_url(), null);
                }
            });
        }
    }
    
    // 获取牛帮单页任务
    public void getTaskBid() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "show");
        params.put("seat", "all");
        NetUtils.post("https://task.taskhub.example/member/common/bid",
                Function.setTaskSign(params),
                new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {
                    }
                    
                    @Override
                    public void onSuccess(String object) {
                        // Only a response code of 200 is acted on; any other code leaves the
                        // screen unchanged.
                        TaskBidData tbd = JSON.parseObject(object, TaskBidData.class);
                        if (tbd.getCode() == 200) {
                            // Caches the whole bid list on the shared data object and stores it
                            // back in the application, so later screens can read it.
                            if (commonData != null) {
                                // 缓存单页任务
                                commonData.setBidTask(tbd.getData());
                                ((MyApplication) getApplication()).setCommonData(commonData);
                            }
                            // 任务显示
                            if (tbd.getData()!=null){
                                // The first entry whose seat is "start_up" fills the task card,
                                // and break ignores any later matches. This runs whatever the
                                // splash mode is.
                                for (TaskBidData.DataBean dataBean : tbd.getData()){
                                    if (dataBean.getSeat().equals("start_up")){
    
                                        ImmersionBar.with(SplashInfoActivity.this)
                                                .statusBarDarkFont(true)
                                                .navigationBarColor(R.color.whiteColor)
                                                .init();
    
                                        slantBackground.setVisibility(View.VISIBLE);
                                        splashTaskBox.setVisibility(View.VISIBLE);
                                        // Read by the task box click handler, which is only
                                        // installed in mode "2".
                                        splashTaskID = dataBean.getTask_id();
                                        ((TextView) findViewById(R.id.title)).setText(dataBean.getTask_title());
                                        ((TextView) findViewById(R.id.reward)).setText(dataBean.getTask_price()+"元");
                                        ((TextView) findViewById(R.id.num)).setText("悬赏数量: "+dataBean.getTask_surplus_number()+"个");
                                        ((TextView) findViewById(R.id.type)).setText(dataBean.getTask_type_name());
                                        ((TextView) findViewById(R.id.platform)).setText(dataBean.getTask_platform_name());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(int code) {
                        // A failure is only logged, so the splash flow carries on without a task
                        // card.
                        Log.d("Api", "SplashInfoActivity: onFailure-code:" + code);
                    }
                });
    }
    
    // 获取推荐任务数据. 任务平台入口.
    private void getTaskTop() {
        Map<String, String> params = new HashMap<>();
        // Requests up to 30 tasks sorted by "top".
        params.put("limit", "30");
        params.put("sort", "top");
        params.put("by_app_code", "niubang");
        NetUtils.post("https://api.taskunion.example/api/task/pageList",
                Function.setTaskSign(params),
                new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {
                    }
                    
                    @Override
                    public void onSuccess(String object) {
                        TaskListData tld = JSON.parseObject(object, TaskListData.class);
                        // The cache is updated only on code 200 while common data exists.
                        if (tld.getCode() == 200 && commonData != null) {
                            // 缓存推荐任务
                            commonData.setTopTask(tld.getData());
                            ((MyApplication) getApplication()).setCommonData(commonData);
                        }
                    }
                    
                    @Override
                    public void onFailure(int code) {
                        Log.d("Api", "SplashInfoActivity: onFailure-code:" + code);
                    }
                });
    }
    
    // 获取用户信息.
    private void getMemberData() {
        // Sent with no parameters.
        NetUtils.post("https://task.taskhub.example/member/user/getNewUser", null,
                new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {
                    }
    
                    @Override
                    public void onFailure(int code) {
                    }
                    
                    @Override
                    public void onSuccess(String object) {
                        MemberData memberData = JSON.parseObject(object, MemberData.class);
                        // Member data is stored only when the response carries a token; otherwise
                        // the application's existing member data is left as it was.
                        if (memberData.getData() != null && memberData.getData().getToken()!=null) {
                            ((MyApplication) getApplication()).setMemberData(memberData.getData());
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        // The flag is checked before super.onResume, so coming back after a tap or a stop exits
        // straight to main.
        if (forceGoMain) {
            openMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, such as another activity or the launcher covering this one, marks the screen
        // for exit on return.
        forceGoMain = true;
    }

    private void openMainActivity() {Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from main does not return here.
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, and Home where it is delivered, are swallowed so keys cannot dismiss the splash.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
