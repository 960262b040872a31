/*
 * Runs the WeChat bind or login screen, picking its mode from the "ac" intent extra. A tap first
 * fetches the current profile (getUserInfo), then starts WeChat authorization (weChatOAuth). The
 * returned WeChat fields go to verifyOrBindAction in bind mode and to weChatLoginAction otherwise.
 * Success stores the parsed profile in MyApplication and pulls common data; the login path also
 * fetches member data before finishing. The userInfo field is shared and overwritten at each step:
 * the bind signature reads the member uid left there by the profile fetch.
 */
package com.telsalia.bull.activity.app;

import com.telsalia.bull.activity.tool.PatternUnlockActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.user.DarkRoomActivity;
import com.telsalia.bull.base.CookieStore;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.SpaceEntity;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.data.UserProfileData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Server replies are read into UserProfileData, where getVersion() acts as a status ("login",
 * "failure", "crime") and getCharset() carries the message text shown to the user.
 */
public class WeChatActivity extends Activity {

    /**
     * Mode from the "ac" extra. Only "bind" routes the OAuth result to the bind request; any other
     * non-null value goes to the login request, and null ignores the result.
     */
    private String action;
    /**
     * Caller-supplied uid, passed to DarkRoomActivity when the server reports an error during
     * login or a user_banned profile.
     */
    private String uid;
    private TextView actionName;
    private ImageView weChatLogin;
    /**
     * Holds the latest parsed response: first the profile, then the bind or login reply that
     * replaces it.
     */
    private UserProfileData userInfo;
    /**
     * Opened only in bind mode, where the bind success branch writes the WeChat unionid and
     * username into it.
     */
    private SharedPreferences sp;
    /**
     * Built during field initialisation on the main thread, so its messages are handled on the
     * main looper; the parse-failure paths use it to reach errorAction.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private AlertDialog confirmDialog;
    private TextView dialogContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat);
        Function.setStatusBarColor(this, "#3463b1");
        actionName = (TextView) findViewById(R.id.actionName);
        // Logged and reused for openDarkRoom; this value is not the uid that goes into the bind
        // signature.
        uid = getIntent().getStringExtra("uid");
        Log.d("tag", "onCreate: wechatA uid=" + uid);
        action = getIntent().getStringExtra("ac");
        if (action != null) {
            switch (action) {
                case "bind":
                    actionName.setText("微信绑定");
                    sp = getSharedPreferences("weChatBind_Prefs", Context.MODE_PRIVATE);
                    break;
                case "forget":
                    actionName.setText("微信登录");
                    break;
                case "verify":
                    actionName.setText("微信验证");
                    break;
                default:
                    break;
            }
        }

        weChatLogin = (ImageView) findViewById(R.id.weChatLogin);
        weChatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Function.toast(WeChatActivity.this, "调用微信中...");
                // The profile is fetched before authorization so that a ban or server error stops
                // the flow before WeChat opens.
                getUserInfo();
            }
        });
    }

    /**
     * Starts WeChat authorization. showUser(null) asks the platform for the user's own data, which
     * arrives in onComplete as a HashMap.
     */
    private void weChatOAuth() {
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        // With no WeChat client, a user whose group id is "1" is sent to the pattern unlock
        // screen; any other user has cookies cleared. Either way the method goes on to showUser
        // afterwards.
        if (!plat.isClientValid()) {
            Toast.makeText(WeChatActivity.this, "您的手机上没有安装微信客户端!", Toast.LENGTH_SHORT).show();
            if (userInfo != null && userInfo.getVariables().getGroupid().equals("1")) {
                startActivity(new Intent(WeChatActivity.this, PatternUnlockActivity.class));
                finish();
            } else {
                CookieStore.getInstance(WeChatActivity.this).getCookieStore().removeAll();
            }
        }
        // Dropping an existing authorization makes every tap run a fresh authorization, so the
        // reply always holds current unionid and openid values.
        if (plat.isAuthValid()) {
            Log.d("tag", "weChatOAuth: 已经授权过了！");
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
                Log.d("tag", "onComplete: weChatOAuth: hashMap" + hashMap.toString());
                // This reads the activity field; the callback's own int parameter is also called
                // action and would shadow a plain reference.
                if (WeChatActivity.this.action != null) {
                    if (WeChatActivity.this.action.equals("bind")) {
                        verifyOrBindAction(hashMap);
                    } else {
                        weChatLoginAction(hashMap);
                    }
                }

            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                Log.d("tag", "onError: ");
                t.printStackTrace();
                Toast.makeText(WeChatActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform plat, int action) {
                Log.d("tag", "onCancel: ");
                Toast.makeText(WeChatActivity.this, "取消了授权！", Toast.LENGTH_SHORT).show();
            }
        });

        plat.showUser(null);
    }

    /**
     * Binds the WeChat account to the logged-in member. It sends the user's WeChat fields plus an
     * MD5 sign over uid + unionid + openid + a fixed suffix.
     */
    private void verifyOrBindAction(HashMap<String, Object> hashMap) {
        // The class [(")'] turns each parenthesis, double quote and single quote into a space. For
        // example, Tom's (x) becomes Tom s  x .
        String nickname = hashMap.get("nickname").toString().replaceAll("[(\")']", " ");
        try {
            // If UTF-8 encoding throws, the cleaned but unencoded nickname is sent.
            nickname = URLEncoder.encode(nickname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Falls back to "0" when no profile was loaded, so the sign is still computed. In that
        // case the MD5 input is "0" + unionid + openid + suffix.
        String uid = "0";
        if (userInfo != null) {
            uid = userInfo.getVariables().getMember_uid();
        }
        String uid_uid = uid + hashMap.get("unionid").toString() +
                hashMap.get("openid").toString() + "com.telsalia.union.md5";
        String md5 = Function.getMd5(uid_uid);

        // 构建request对象
        FormBody formBody = new FormBody.Builder().add("sex", hashMap.get("sex").toString())
                .add("nickname", nickname)
                .add("headimgurl", hashMap.get("headimgurl").toString())
                .add("unionid", hashMap.get("unionid").toString())
                .add("openid", hashMap.get("openid").toString())
                .add("sign", md5)
                .build();

        NetUtils.onRequest(new Request.Builder().url("https://main.app.example/plugin.php?id=yz_user:user&ac=bind").post(formBody).build(), new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(WeChatActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                try {
                    userInfo = JSON.parseObject(json, UserProfileData.class);
                } catch (Exception e) {
                    // Unparseable JSON goes through the handler with what=0, which opens the bind
                    // help page in errorAction.
                    mHandler.sendEmptyMessage(0);
                    return;
                }

                if (userInfo != null) {
                    switch (userInfo.getVersion()) {
                        case "login":
                            Toast.makeText(WeChatActivity.this, userInfo.getCharset(), Toast.LENGTH_SHORT).show();
                            Jump.login(WeChatActivity.this);
                            finish();
                            break;
                        // A failure reply shows the server message and clears cookies, ending the
                        // session.
                        case "failure":
                            showConfirmDialog(userInfo.getCharset());
                            CookieStore.getInstance(WeChatActivity.this).getCookieStore().removeAll();
                            break;
                        default:
                            // Any other status counts as a bound account. The unionid and username
                            // are saved so later screens can tell that a WeChat account is linked.
                            SharedPreferences.Editor spEdit = sp.edit();
                            spEdit.putString("weChatBind", hashMap.get("unionid").toString());
                            spEdit.putString("weChatBindUsername", userInfo.getVariables().getMember_username());
                            spEdit.apply();
                            ((MyApplication) getApplication()).setUserProfile(userInfo);
                            String role = "信誉级别 [ " +
                                    ((SpaceEntity) userInfo.getVariables().getSpace().get(0)).getGroup().getGrouptitle() +
                                    " ]";
                            Function.toast(WeChatActivity.this, "绑定成功");
                            // Hands the request URL to CookieStore.setCookieStore so the session
                            // is tied to the bind endpoint.
                            CookieStore.getInstance(WeChatActivity.this).setCookieStore(HttpUrl.parse("https://main.app.example/plugin.php?id=yz_user:user&ac=bind"));

                            // 获取软件常用数据
                            getCommonData();
                            finish();
                            break;
                    }

                }
            }
        });
    }

    /**
     * Logs in without a password by sending only unionid and openid.
     */
    private void weChatLoginAction(HashMap<String, Object> hashMap) {
        // 构建request对象
        FormBody formBody = new FormBody.Builder()
                .add("unionid", hashMap.get("unionid").toString())
                .add("openid", hashMap.get("openid").toString())
                .build();

        NetUtils.onRequest(new Request.Builder().url("https://main.app.example/plugin.php?id=yz_user:user&ac=nopass").post(formBody).build(), new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(WeChatActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                Log.d("tag", "onSuccess: json:weChatLogin" + json);
                try {
                    userInfo = JSON.parseObject(json, UserProfileData.class);
                } catch (Exception e) {
                    // what=1 makes errorAction open the passwordless-login help page instead of
                    // the bind page.
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                if (userInfo == null) {
                    return;
                }
                // Any non-empty error sends the user to the dark-room screen with the intent uid.
                if (userInfo.getError() != null && !userInfo.getError().isEmpty()) {
                    openDarkRoom(uid);
                } else {
                    switch (userInfo.getVersion()) {
                        case "failure":
                            showConfirmDialog(userInfo.getCharset());
                            break;
                        case "crime":
                            // For "crime", the message text is passed where openDarkRoom expects a
                            // uid.
                            openDarkRoom(userInfo.getCharset());
                            break;
                        default:
                            // A member uid of "0" means the server matched no account, so the
                            // login screen opens instead.
                            if (userInfo.getVariables().getMember_uid().equals("0")) {
                                Toast.makeText(WeChatActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
                                Jump.login(WeChatActivity.this);
                            } else {
                                ((MyApplication) getApplication()).setUserProfile(userInfo);
                                String role = "欢迎您回来！" +
                                        ((SpaceEntity) userInfo.getVariables().getSpace().get(0)).getGroup().getGrouptitle() +
                                        userInfo.getVariables().getMember_username();
                                Function.toast(WeChatActivity.this, "欢迎回来");
                                CookieStore.getInstance(WeChatActivity.this).setCookieStore(HttpUrl.parse("https://main.app.example/plugin.php?id=yz_user:user&ac=nopass"));
                                // 获取软件常用数据
                                getCommonData();
                                // 新页面的会员资料和令牌，取到后再回到之前的页面
                                getMemberData();
                                // Returning here skips finish(); getMemberData closes the activity
                                // once its request succeeds or fails.
                                return;
                            }
                            finish();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Fetches shared app data and stores it in MyApplication. Failures only show an error and do
     * not stop the login or bind flow.
     */
    public void getCommonData() {
        NetUtils.get("https://main.app.example/plugin.php?id=yz_base:index&ac=common", null, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                NetError.showError(WeChatActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String json) {
                CommonData commonData = JSON.parseObject(json, CommonData.class);
                if (commonData != null) {
                    ((MyApplication) getApplication()).setCommonData(commonData);
                }
            }

            @Override
            public void onBefore(String json) {

            }
        });
    }

    /**
     * Loads the member record and token for the new session. The token is stored only when both
     * the data and the token are present.
     */
    private void getMemberData() {
        NetUtils.post(NetApi.USER_INFO, null, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String result) {
                MemberData data = JSON.parseObject(result, MemberData.class);
                if (data.getData() != null && data.getData().getToken() != null) {
                    ((MyApplication) getApplication()).setMemberData(data.getData());
                    NetUtils.getInstance(WeChatActivity.this).setAppToken(data.getData().getToken());
                }
                // Finishes on success and on failure, so a missing token still closes the screen.
                finish();
            }

            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onFailure(int errorId) {
                finish();
            }
        });
    }

    /**
     * Loads the current profile and only proceeds to WeChat authorization when the reply carries
     * no error.
     */
    private void getUserInfo() {
        NetUtils.get("https://main.app.example/api/mobile/index.php?module=profile&mod=space&do=profile", null, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                NetError.showError(WeChatActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String json) {
                userInfo = JSON.parseObject(json, UserProfileData.class);
                if (userInfo != null) {
                    if (userInfo.getError() != null && !userInfo.getError().isEmpty()) {
                        // Only the user_banned error opens the dark room; any other error shows a
                        // maintenance toast.
                        if (userInfo.getError().equals("user_banned")) {
                            openDarkRoom(uid);
                        } else {
                            Function.toast(WeChatActivity.this, "系统升级维护，请稍后再试！");
                        }
                    } else {
                        weChatOAuth();
                    }
                }
            }

            @Override
            public void onBefore(String json) {

            }
        });
    }

    /**
     * Clears all cookies before opening DarkRoomActivity, so the session is dropped. This screen
     * itself stays open.
     */
    private void openDarkRoom(String uid) {
        CookieStore.getInstance(WeChatActivity.this).getCookieStore().removeAll();
        Intent intent = new Intent(WeChatActivity.this, DarkRoomActivity.class);
        if (uid != null) {
            intent.putExtra("uid", uid);
        }
        startActivity(intent);
    }

    /**
     * Shows the support contact and opens a help page in the in-app browser. 0 gives the bind
     * page, 1 the passwordless-login page, and any other value the site root.
     */
    private void errorAction(int action) {
        Toast.makeText(this, "客服QQ:" + getResources().getString(R.string.service_qq), Toast.LENGTH_LONG).show();
        String url = "http://main.app.example/";
        if (action == 0) {
            url = "http://main.app.example/plugin.php?id=yz_user:user&ac=bind";
        } else if (action == 1) {
            url = "http://main.app.example/plugin.php?id=yz_user:user&ac=nopass";
        }

        Intent book_intent = new Intent(WeChatActivity.this, WebBrowserActivity.class);
        book_intent.putExtra("browserType", "default");
        book_intent.putExtra("browserTitle", "友情提示");
        book_intent.putExtra("browserAddress", url);
        startActivity(book_intent);
    }

    /**
     * Builds the confirm dialog once and reuses it. Each call only swaps the text, which is
     * rendered as HTML so server messages may carry markup.
     */
    private void showConfirmDialog(String msg) {
        if (confirmDialog == null) {
            View view = View.inflate(this, R.layout.common_dialog_confirm, null);

            TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons just close the dialog. Because it is built non-cancelable,
                    // these are its only ways out.
                    confirmDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            dialogContent = (TextView) view.findViewById(R.id.dialogContent);

            confirmDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }
        //设置对话框的内容
        dialogContent.setText(Html.fromHtml(msg));

        Dialog.dialogShowStyle(this, confirmDialog);
    }

    /**
     * Static, holding the activity only by WeakReference, so a queued message does not keep a
     * closed activity reachable. Messages that arrive after collection are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WeChatActivity> mActivity;

        private MyHandler(WeChatActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WeChatActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.errorAction(0);
                        break;
                    case 1:
                        activity.errorAction(1);
                        break;
                }
            }
        }
    }
}
