/*
 * Entry screen that fetches the home configuration, caches it in the application, and routes to
 * the next screen. The order is onCreate, then initWebView, then getHomeData, which leads to
 * either attemptNext or showErrorDialog; the retry button calls getHomeData again. A deep-link URI
 * takes priority over everything else. After that, the configured entry ("food", "store" or
 * "task") decides the next screen; only when no entry matches does it initialise the application
 * and check the splash mode. Network or parse failures keep the user here behind an error dialog.
 */
package com.telsalia.bull.activity.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.food.FoodActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.store.StoreActivity;
import com.telsalia.bull.base.CookieStore;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.CommonBean;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.union.Platform;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends AppCompatActivity {
    
    /**
     * Hidden until an error occurs; its empty click listener absorbs taps so they do not reach the
     * views underneath.
     */
    private LinearLayout confirmDialog;
    private TextView tips, name, desc, negative, positive;
    private ProgressBar progress;
    private ImageView imageFirst;
    
    // 数据
    private MyApplication mApp;
    private WebView mWebView;
    private CommonData.DataBean commonData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        
        confirmDialog = findViewById(R.id.confirmDialog);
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
        mApp = (MyApplication) getApplication();
        
        // 初始化WebView
        initWebView();
        // Called after initWebView, so the page starts loading while the home request is in
        // flight.
        getHomeData();
    }
    
    // 拉取Home数据
    public void getHomeData() {
        Map<String, String> params = new HashMap<>();
        params.put("entry", "");
        NetUtils.post("http://task.taskhub.example/member/common/home", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }
            
            @Override
            public void onSuccess(String object) {
                // 解析响应
                CommonData cd = null;
                // Parse exceptions are swallowed; a null result is reported as "error", which
                // shows the generic message.
                try {
                    cd = JSON.parseObject(object, CommonData.class);
                } catch (Exception e) {
                }
                if (cd == null) {
                    showErrorDialog("error");
                    return;
                }
                // Any non-200 code is passed to the dialog as text, and the dialog picks its
                // message from that text.
                if (cd.getCode() == 200) {
                    // 数据放入缓存
                    commonData = cd.getData();
                    mApp.setCommonData(commonData);
                    // 准备跳转下一页
                    attemptNext();
                } else {
                    showErrorDialog(String.valueOf(cd.getCode()));
                }
            }
            
            @Override
            public void onFailure(int code) {
                showErrorDialog(String.valueOf(code));
            }
        });
    }
    
    // 跳转下一页
    private void attemptNext() {
        // 有特例跳转走特例
        Uri uri = this.getIntent().getData();
        // A deep link skips the entry routing, the splash screen and initAfterAgreed. For example,
        // "...?taskid=42" opens MainActivity with "taskId" set to "42"; with no taskid parameter,
        // the extra is null.
        if (uri != null) {
            String taskId = uri.getQueryParameter("taskid");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("taskId", taskId);
            startActivity(intent);
            finish();
            return;
        }
        // 默认跳转逻辑：按入口跳转, 否则进入启动画面
        if (commonData != null) {
            // 渲染首屏图片
            if (commonData.getSlider() != null && commonData.getSlider().size() > 0) {
                // Shows the first slider picture; it is cast to CommonBean before its URL is read.
                Picasso.with(this).load(((CommonBean) commonData.getSlider().get(0)).getPic()).into(imageFirst);
            }
            // Each configured entry returns before initAfterAgreed and the splash check.
            if (commonData.getEntry() != null && commonData.getEntry().equals("food")) {
                startActivity(new Intent(this, FoodActivity.class));
                finish();
                return;
            } else if ("store".equals(commonData.getEntry())) {
                startActivity(new Intent(this, StoreActivity.class));
                finish();
                return;
            } else if ("task".equals(commonData.getEntry())) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return;
            }
            // 初始化数据
            mApp.initAfterAgreed();
            // 假如有开屏广告, 进入开屏广告
            if (commonData.getSplash_mode()!=null && !commonData.getSplash_mode().equals("0")) {
                // Any non-null splash mode other than "0" goes to SplashInfoActivity with no
                // transition animation.
                startActivity(new Intent(WelcomeActivity.this, SplashInfoActivity.class));
                overridePendingTransition(0, 0);
                finish();
                return;
            }
        }
        // 进入默认页面
        if ("niubang".equals(Platform.horse.getValue())) {
            // Reached when the data is null or nothing above matched. The default is StoreActivity
            // when Platform.horse's value is "niubang", and MainActivity otherwise.
            startActivity(new Intent(WelcomeActivity.this, StoreActivity.class));
        } else {
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        }
        finish();
    }
    
    // 展示错误弹窗
    private void showErrorDialog(String type) {
        // Resets the dialog into its error layout and re-enables the button, which a previous
        // retry may have disabled.
        name.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        positive.setEnabled(true);
        positive.setText("重 试");
        switch (type) {
            case "update":
                tips.setText("升级维护");
                desc.setText("升级维护");
                break;
            case "crime":
                // 删除凭据
                CookieStore.getInstance(this).getCookieStore().removeAll();
                mApp.clearMemberData();
                tips.setText("封号提示");
                desc.setText("你因违规操作，已被禁止访问！");
                positive.setText("确 认");
                break;
            default:
                tips.setText("访问异常");
                desc.setText("点击重试，或者重启，更换网络！");
                break;
        }
    
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks repeated requests; the next error dialog enables it
                // again, and a success moves on through attemptNext.
                positive.setEnabled(false);
                desc.setText("正在重新请求...");
                getHomeData();
            }
        });
        confirmDialog.setVisibility(View.VISIBLE);
    }
    
    // 初始化webview
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript, file access and DOM storage are all enabled for the page.
        webSettings.setJavaScriptEnabled(true); //允许加载javascript
        webSettings.setAllowFileAccess(true);   //允许访问文件
        webSettings.setSupportZoom(true);   //支持缩放
        webSettings.setBuiltInZoomControls(false);  //不使用内置的缩放控件
        mWebView.setInitialScale(100);  //初始缩放100%
        webSettings.setUseWideViewPort(true);   //支持viewport
        webSettings.setDomStorageEnabled(true);
    
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this WebView instead of being handed to an
                // external browser.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl("http://www.taskhub.example/");
    }
}
