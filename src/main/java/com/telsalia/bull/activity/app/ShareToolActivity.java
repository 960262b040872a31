/*
 * Shares a web page to WeChat friends or moments, using the title, desc and url extras, and
 * reports the outcome through the activity result. onCreate fills in defaults and presets
 * RESULT_CANCELED. The two share rows call shareWeChat with a platform number, and every path ends
 * in closeShare, which sets the result and finishes without animation.
 */
package com.telsalia.bull.activity.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.ShareSDK;

/**
 * 分享面板：分享网页到微信好友 / 朋友圈。
 * extras：title、desc、url（QQSchemeUrl、mode 为调用方附带的信息）。
 * 分享请求发出时返回 RESULT_OK；没有安装微信时提示并返回 RESULT_CANCELED。
 */
public class ShareToolActivity extends AppCompatActivity implements View.OnClickListener {

    private String title;
    private String desc;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_tool);

        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");
        url = getIntent().getStringExtra("url");
        // A missing or empty title falls back to the app name and a null desc becomes empty, so
        // the share call never gets null text. url has no default and is checked in shareWeChat.
        if (title == null || title.isEmpty()) title = getString(R.string.app_name);
        if (desc == null) desc = "";

        TextView shareTitle = findViewById(R.id.shareTitle);
        shareTitle.setText("分享到");

        View shareMask = findViewById(R.id.shareMask);
        LinearLayout weChat = findViewById(R.id.weChat);
        LinearLayout weChatGroup = findViewById(R.id.weChatGroup);
        TextView cancel = findViewById(R.id.cancel);
        shareMask.setOnClickListener(this);
        weChat.setOnClickListener(this);
        weChatGroup.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Default result, so leaving by the back key, or by any path that skips closeShare,
        // reports cancelled.
        setResult(RESULT_CANCELED);
    }

    // 分享到微信：0 好友，1 朋友圈
    private void shareWeChat(int platform) {
        if (url == null || url.isEmpty()) {
            Dialog.toast(this, "分享链接为空！");
            closeShare(RESULT_CANCELED);
            return;
        }
        if (ShareSDK.canNotShare(this)) {
            // 未安装微信（已提示）
            closeShare(RESULT_CANCELED);
            return;
        }
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        ShareSDK.setPlatform(platform);
        ShareSDK.weChatShareWebpage(this, title, desc, url, icon);
        // RESULT_OK means the request was handed to ShareSDK, not that the user finished sharing.
        closeShare(RESULT_OK);
    }

    private void closeShare(int resultCode) {
        setResult(resultCode);
        finish();
        // Called after finish to drop the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.weChat) {
            shareWeChat(0);
        } else if (id == R.id.weChatGroup) {
            shareWeChat(1);
        } else {
            // 取消 / 点击空白处
            closeShare(RESULT_CANCELED);
        }
    }
}
