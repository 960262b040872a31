/*
 * Launch screen that fetches shared common data and uses it to decide where the user goes next.
 * getCommonData stores the result in the application object and preloads the first slider image.
 * It then picks one route: a deep link to MainActivity carrying the URI's taskid value, a task
 * splash screen, a plain splash image shown for two seconds before MainActivity, or MainActivity
 * directly. A failed fetch with code -2 falls through to a profile check, which either shows the
 * error panel or hands off to a browser screen; other failures show the error panel, whose button
 * runs getCommonData again. goActivity, the delayed handler message and onActivityResult together
 * hold off the timed move to MainActivity while a tapped splash link is open.
 */
package com.telsalia.bull.activity.tool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.ads.SplashTaskActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.base.CookieStore;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.CommonBean;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.UserProfileData;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Overlay panel used as an in-page error dialog; showErrorDialog fills it and makes it
     * visible.
     */
    private LinearLayout confirmDialog;
    private TextView tips, name, desc, negative, positive;
    private ProgressBar progress;

    private WebView mWebView;
    private ImageView imageFirst, imageCache;

    private MyApplication mApp;
    private CommonData commonData;
    private UserProfileData userProfile;

    /**
     * Static, with only a weak reference to the activity, so a pending delayed message does not
     * keep a finished activity alive. A message with what 0 opens MainActivity, and a message that
     * arrives after the activity has been collected is dropped.
     */
    static private class MyHandler extends Handler {
        private final WeakReference<WelcomeActivity> mActivity;

        private MyHandler(WelcomeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.openMainActivity();
                        break;
                }
            }
        }
    }
    /**
     * Built during construction on the main thread, so delayed messages are delivered back on that
     * thread.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * True while the move to MainActivity is still allowed. A tap on the splash image clears it,
     * openMainActivity clears it once it has run, and returning with request 101 sets it again.
     */
    private boolean goActivity = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        confirmDialog = findViewById(R.id.confirmDialog);
        // The empty listener makes the panel clickable, so while it is visible it takes the taps
        // instead of the views underneath.
        confirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tips = findViewById(R.id.tips);
        name = findViewById(R.id.name);
        desc = findViewById(R.id.desc);
        progress = findViewById(R.id.progress);
        negative = findViewById(R.id.negative);
        positive = findViewById(R.id.positive);
        mWebView = findViewById(R.id.mWebView);
        imageFirst = findViewById(R.id.imageFirst);
        imageCache = findViewById(R.id.imageCache);
        mApp = (MyApplication) getApplication();
        getCommonData();

        initWebView();
    }


    public void getCommonData() {
        NetUtils.get("http://app.example/plugin.php?id=yz_base:index&ac=common", new HashMap<String, String>(), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }
            @Override
            public void onSuccess(String response) {
                // If parsing yields null, nothing further happens and the screen stays as it is.
                commonData = JSON.parseObject(response, CommonData.class);
                if (commonData != null) {
                    // 设置 CommonData 全局数据
                    mApp.setCommonData(commonData);
                    // 预加载首张轮播图片
                    if (commonData.getSlider() != null && commonData.getSlider().size() > 0) {
                        // Loading into the hidden imageCache view gets Picasso to fetch and cache
                        // the first slider image before the main screen needs it.
                        Picasso.with(WelcomeActivity.this).load(((CommonBean) commonData.getSlider().get(0)).getPic()).into(imageCache);
                    }
                    // 处理应用的打开形式: 深度链接, 启动页, 常规
                    Uri intentUri = getIntent().getData();
                    // A launch intent that carries a data URI takes priority over any splash.
                    // taskid may be absent, in which case the extra is null.
                    if (intentUri != null) {
                        // 深度链接启动
                        String taskId = intentUri.getQueryParameter("taskid");
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        intent.putExtra("taskId", taskId);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        // With no splash object at all, the app goes straight to MainActivity.
                        if (commonData.getSplash() != null) {
                            // 启动页处理
                            if (commonData.getSplash().getTid() != null) {
                                // A splash with a tid is treated as a task. It is serialised back
                                // to JSON for SplashTaskActivity, and overridePendingTransition(0,
                                // 0) drops the switch animation.
                                String splash = JSON.toJSONString(commonData.getSplash());
                                Intent intent = new Intent(WelcomeActivity.this, SplashTaskActivity.class);
                                intent.putExtra("taskJson", splash);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                            else {
                                // 常规启动页
                                Picasso.with(WelcomeActivity.this).load(commonData.getSplash().getPic()).into(imageFirst);
                                // The splash image is only tappable when its url is non-empty.
                                if (commonData.getSplash().getUrl() != null && !commonData.getSplash().getUrl().isEmpty()) {
                                    imageFirst.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Clearing the flag turns the pending two-second
                                            // message into a no-op, so MainActivity does not open
                                            // over the browser. Request code 101 brings control
                                            // back to onActivityResult.
                                            goActivity = false;
                                            Intent intent = new Intent(WelcomeActivity.this, WebBrowserActivity.class);
                                            intent.putExtra("browserType", "default");
                                            intent.putExtra("browserTitle", commonData.getSplash().getTitle());
                                            intent.putExtra("browserAddress", commonData.getSplash().getUrl());
                                            startActivityForResult(intent, 101);
                                        }
                                    });
                                }
                                // After 2000 ms, message 0 calls openMainActivity, which only acts
                                // if the image has not been tapped.
                                mHandler.sendEmptyMessageDelayed(0, 2000);
                            }
                        }
                        else {
                            // 无启动页时打开MainActivity
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
            @Override
            public void onFailure(int errCode) {
                // Only code -2 leads to the profile check; every other code shows the network
                // error panel.
                if (errCode == -2) {
                    getUserProfile();
                } else {
                    showErrorDialog("net_error");
                }
            }
        });
    }

    private void getUserProfile() {
        NetUtils.get("http://app.example/api/mobile/index.php?module=profile&mod=space&do=profile", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }
            @Override
            public void onSuccess(String response) {
                Log.d("myLogs", "WelcomeActivity: json=" + response);
                userProfile = JSON.parseObject(response, UserProfileData.class);
                if (userProfile != null) {
                    // A non-empty error string stops the launch. "user_banned" gives the "crime"
                    // panel, and any other text gives the "update" panel, which shows that text as
                    // its message. With no error, the common URL is opened in the browser instead.
                    if (userProfile.getError() != null && !userProfile.getError().isEmpty()) {
                        if (userProfile.getError().equals("user_banned")) {
                            showErrorDialog("crime");
                        } else {
                            showErrorDialog("update");
                        }
                    } else {
                        openWebBrowser("http://app.example/plugin.php?id=yz_base:index&ac=common");
                    }
                }
            }
            @Override
            public void onFailure(int errCode) {
                // Code -2 here opens the profile address in the browser; other codes show the
                // network error panel.
                if (errCode == -2) {
                    openWebBrowser("http://app.example/api/mobile/index.php?module=profile&mod=space&do=profile");
                } else {
                    showErrorDialog("net_error");
                }
            }
        });
    }

    /**
     * Every panel type hides name, progress and the negative button and leaves a single enabled
     * button. Any type other than "crime" or "update", including "net_error", falls to the default
     * text.
     */
    private void showErrorDialog(String type) {
        name.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        positive.setEnabled(true);
        positive.setText("重 试");
        switch (type) {
            case "crime":
                // Clears stored cookies and the cached user profile. The button is relabelled, but
                // it still retries getCommonData like the other panels.
                CookieStore.getInstance(this).getCookieStore().removeAll();
                mApp.clearUserProfile();
                tips.setText("封号提示");
                desc.setText("你因违规操作，已被禁止访问！");
                positive.setText("确 认");
                break;
            case "update":
                tips.setText("升级维护");
                // Reads userProfile, which is set by getUserProfile just before it asks for this
                // panel type.
                desc.setText(userProfile.getError());
                break;
            default:
                tips.setText("访问异常");
                desc.setText("点击重试，或者重启，更换网络！");
                break;
        }
        // The listener is replaced each time. Disabling the button on tap prevents repeated
        // retries, and the next showErrorDialog enables it again.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positive.setEnabled(false);
                desc.setText("正在重新请求...");
                getCommonData();
            }
        });
        confirmDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Finishes the welcome screen, so going back from the browser does not return here.
     */
    private void openWebBrowser(String url) {
        Intent intent = new Intent(WelcomeActivity.this, WebBrowserActivity.class);
        intent.putExtra("browserType", "default");
        intent.putExtra("browserTitle", "访问异常");
        intent.putExtra("browserAddress", url);
        startActivity(intent);
        finish();
    }

    private void openMainActivity() {
        // Runs at most once per time the flag is set, whether it is triggered by the timer or by a
        // return from the browser.
        if (goActivity) {
            goActivity = false;
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            finish();
        }
    }

    private void initWebView() {
        // JavaScript, file access and DOM storage are turned on for pages loaded into this
        // embedded view.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setInitialScale(100);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.loadUrl("http://app.example/");
    }

    @Override
    protected void onDestroy() {
        // Removes the pending two-second message so it cannot open MainActivity after this
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Return from the browser opened by a splash tap: the flag is set again and
            // MainActivity opens right away, whatever the result code.
            case 101:
                goActivity = true;
                openMainActivity();
                break;
        }
    }
}
