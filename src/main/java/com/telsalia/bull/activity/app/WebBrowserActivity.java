/*
 * Opens a given address in a WebView screen with its own title bar, progress bar, and back and
 * close buttons. onCreate fixes the title, sets up the WebView and sorts the address into a page
 * load, inline HTML, or a hand-off to the system. Links clicked inside the page follow the same
 * split through shouldOverrideUrlLoading. browserType only changes the fixed title and the message
 * shown when no app can open a link.
 */
package com.telsalia.bull.activity.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.bull.R;

/**
 * 内置浏览器。
 * extras: browserTitle 标题（可空，空时用网页标题）、browserAddress 网址、
 * browserType 类型："default" 普通网页；"Recharge" 充值支付页（标题固定“充值”，
 * 支付宝/微信等非 http 链接交给系统打开）。其它值按 default 处理。
 */
public class WebBrowserActivity extends AppCompatActivity {

    private WebView mWebView;
    private ProgressBar progress;
    private TextView titleView;
    private String browserType;
    /**
     * True when a title was passed or the type is Recharge; onReceivedTitle then leaves the title
     * alone.
     */
    private boolean fixedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        String title = getIntent().getStringExtra("browserTitle");
        String address = getIntent().getStringExtra("browserAddress");
        browserType = getIntent().getStringExtra("browserType");
        if (browserType == null || browserType.isEmpty()) {
            browserType = "default";
        }

        titleView = findViewById(R.id.browserTitle);
        progress = findViewById(R.id.progress);
        mWebView = findViewById(R.id.mWebView);
        findViewById(R.id.browserBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the toolbar back button steps through page
                // history first, while close always ends the screen.
                onBackPressed();
            }
        });
        findViewById(R.id.browserClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标题：传了就固定，没传用网页自身标题
        if (title != null && !title.isEmpty()) {
            fixedTitle = true;
            titleView.setText(title);
        } else if (browserType.equals("Recharge")) {
            fixedTitle = true;
            titleView.setText("充值");
        } else {
            titleView.setText("加载中...");
        }

        initWebView();

        // A blank address leaves the screen open with an empty page after the toast.
        if (address == null || address.trim().isEmpty()) {
            Toast.makeText(this, "网址为空，无法打开！", Toast.LENGTH_SHORT).show();
            return;
        }
        address = address.trim();
        // The order matters. http, https and file addresses load in place, text starting with "<"
        // is treated as HTML, and anything else, such as a tel: link, goes to the system.
        if (isWebUrl(address) || address.startsWith("file:")) {
            mWebView.loadUrl(address);
        } else if (address.startsWith("<")) {
            // 传来的是一段 html 内容
            mWebView.loadDataWithBaseURL(null, address, "text/html", "utf-8", null);
        } else if (!openOutside(address)) {
            Toast.makeText(this, "无法打开该链接：" + address, Toast.LENGTH_SHORT).show();
        }
    }

    // 初始化webview
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);     //允许加载javascript
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);           //支持缩放
        webSettings.setBuiltInZoomControls(false);  //不使用内置的缩放控件
        webSettings.setUseWideViewPort(true);       //支持viewport
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself. Any other scheme, file:
                // included, goes to openOutside, and returning true stops the WebView from loading
                // it.
                if (isWebUrl(url)) {
                    return false;   // 网页链接留在本页打开
                }
                // alipays:// weixin:// tel: 等交给系统
                openOutside(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // Hidden once loading reaches 100 and shown again when a new page starts.
                progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!fixedTitle && title != null && !title.isEmpty()) {
                    titleView.setText(title);
                }
            }
        });
    }

    private static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 用系统打开非网页链接
     * @return 是否有应用能打开
     */
    private boolean openOutside(String url) {
        // Returns false only when no activity handles the URI. The Recharge toast is the only
        // message shown here, so in other modes a failed in-page link does nothing visible.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            if (browserType.equals("Recharge")) {
                Toast.makeText(this, "未安装对应的支付应用！", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // 网页内可后退时先后退
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Stops any page load before releasing the WebView.
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
