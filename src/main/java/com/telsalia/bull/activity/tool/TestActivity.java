/*
 * Exercises the chat server by hand with three HTTP calls that must run in order. onCreate logs in
 * with a fixed account and keeps the returned token. The bind view installs that token through
 * NetUtils.setChatToken and binds the client. The hello view sends a fixed message to uid "1", but
 * only after bind has succeeded.
 */
package com.telsalia.bull.activity.tool;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.chatuser.ChatData;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only by a login reply with code 200; while it is null, bind retries login instead of
     * posting.
     */
    private String token;
    /**
     * Set to true by the first successful bind and never reset, so hello stays enabled for the
     * rest of the activity.
     */
    private boolean alreadyBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Login starts before the click listeners are attached, so a fast tap on bind can find the
        // token still null.
        login();

        TextView bind = (TextView) findViewById(R.id.bind);
        TextView hello = (TextView) findViewById(R.id.hello);
        TextView ping = (TextView) findViewById(R.id.ping);
        bind.setOnClickListener(this);
        hello.setOnClickListener(this);
        ping.setOnClickListener(this);
    }

    private void login() {
        Map<String, String> map = new HashMap<>();
        map.put("account", "10000000000");
        map.put("password", "<PASSWORD>");
        NetUtils.post("http://chat.app.example/api/login/sign", map, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                NetError.showError(TestActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String json) {
                ChatData chatData = JSON.parseObject(json, ChatData.class);
                // A null parse result or any code other than 200 leaves the token unset without a
                // message.
                if (chatData != null && chatData.getCode() == 200) {
                    token = chatData.getData().getToken();
                }
            }

            @Override
            public void onBefore(String json) {

            }
        });
    }

    private void hello() {
        Map<String, String> map = new HashMap<>();
        map.put("to_uid", "1");
        map.put("content", "测试信息发送");
        NetUtils.post("http://chat.app.example/chat/user/sendMsg", map, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                NetError.showError(TestActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String json) {
                Log.d("chat", "TestActivity: json="+json);
                ChatData chatData = JSON.parseObject(json, ChatData.class);
                if (chatData != null && chatData.getCode() == 200) {
                    Dialog.toast(TestActivity.this, "发送成功");
                }
            }

            @Override
            public void onBefore(String json) {
            }
        });
    }

    private void bind() {
        if (token != null) {
            HashMap<String, String> map = new HashMap<>();
            // The token is set globally in NetUtils before the request, so the bind post and later
            // hello posts carry it.
            NetUtils.setChatToken(token);
            NetUtils.post("http://chat.app.example/chat/user/bindClientId", map, new NetUtils.onDisposeListener() {
                @Override
                public void onFailure(int errorCode) {
                    NetError.showError(TestActivity.this, errorCode);
                }

                @Override
                public void onSuccess(String json) {
                    Log.d("chat", "TestActivity: json="+json);
                    ChatData chatData = JSON.parseObject(json, ChatData.class);
                    if (chatData != null && chatData.getCode() == 200) {
                        Dialog.toast(TestActivity.this, "绑定成功！");
                        alreadyBind = true;
                    } else {
                        Dialog.toast(TestActivity.this, "绑定失败！");
                    }
                }

                @Override
                public void onBefore(String json) {

                }
            });
        } else {
            Dialog.toast(this, "聊天登录失败，正在重试！");
            // Retries login only; the user has to tap bind again once the token arrives.
            login();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind:
                bind();
                break;
            case R.id.hello:
                // Without a prior successful bind, hello is not sent and a bind-failure toast is
                // shown.
                if (alreadyBind) {
                    hello();
                } else {
                    Dialog.toast(this, "绑定失败！");
                }
                break;
        }
    }
}
