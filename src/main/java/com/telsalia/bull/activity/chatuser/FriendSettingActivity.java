/*
 * Shows one chat user's profile and acts on it: adding them as a friend, rejecting a pending
 * friend request, blocking or unblocking them, opening a chat, or deleting the friendship.
 * onCreate binds the views, hides both action panels, reads the intent extras and calls
 * searchFriend. When the search succeeds, setData fills the header and shows either the
 * friend-settings panel or the apply panel. The parsed search response is kept in chatData, and
 * the block, delete, apply and send actions all read the user from it. Every request checks for
 * code 200 and then result_status 2000 before it treats the call as a success.
 */
package com.telsalia.bull.activity.chatuser;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天设置
 */
public class FriendSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only by a successful search response. The delete, block, apply and send actions read the
     * target user's uid and flags from it, so they depend on that search having finished.
     */
    private ChatData chatData;
    private ImageView avatar, black;
    private TextView nickName, uid, blackText;
    private LinearLayout applyBox, settingBox;
    /**
     * msgVerify holds the verification message sent with a friend request, and msgNote holds the
     * note sent with it.
     */
    private EditText msgVerify, msgNote;
    /**
     * mode comes from the "mode" extra, where "audit" turns the apply button into a reject action.
     * applyContent comes from the "content" extra and replaces the default verification text.
     */
    private String mode, applyContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_friend);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.bgChat)
                .navigationBarColor(R.color.whiteColor)
                .init();

        CommonToolbar custom_toolbar = findViewById(R.id.toolbar);
        custom_toolbar.setStyle("black", "#ebebeb");
        custom_toolbar.setTitle("聊天设置");

        uid = findViewById(R.id.uid);
        avatar = findViewById(R.id.avatar);
        nickName = findViewById(R.id.nickName);
        msgVerify = findViewById(R.id.msgVerify);
        msgNote = findViewById(R.id.msgNote);
        applyBox = findViewById(R.id.applyBox);
        settingBox = findViewById(R.id.settingBox);

        // Both panels stay hidden until setData knows whether the user is already a friend, so
        // neither shows while the search is still loading.
        applyBox.setVisibility(View.GONE);
        settingBox.setVisibility(View.GONE);

        // A non-null "content" extra fills the verification box here, and setData then keeps it
        // instead of writing the default greeting.
        applyContent =  getIntent().getStringExtra("content");
        if (applyContent != null) {
            msgVerify.setText(applyContent);
        }

        TextView applyBtn = findViewById(R.id.applyBtn);
        applyBtn.setOnClickListener(this);
        // In "audit" mode the button is relabelled to reject, and onClick sends applyReject in
        // place of a friend request.
        mode = getIntent().getStringExtra("mode");
        if (mode != null) {
            if (mode.equals("audit")) applyBtn.setText("拒 绝");
        }

        black = findViewById(R.id.black);
        black.setOnClickListener(this);
        blackText = findViewById(R.id.blackText);
        blackText.setOnClickListener(this);

        RelativeLayout introBox = findViewById(R.id.introBox);
        LinearLayout note = findViewById(R.id.note);
        TextView send = findViewById(R.id.send);
        TextView delete = findViewById(R.id.delete);

        introBox.setOnClickListener(this);
        note.setOnClickListener(this);
        send.setOnClickListener(this);
        delete.setOnClickListener(this);

        // Starts the lookup that fills chatData. Nothing is shown for the user until it succeeds.
        searchFriend();
    }

    /**
     * Looks up the user from the intent's "uid" extra. Its shape depends on whether an "appcode"
     * extra is present. If "uid" is missing, it only shows a toast and never sends a request.
     */
    private void searchFriend() {
        String account = getIntent().getStringExtra("uid");
        if (account != null) {
            String platform = getIntent().getStringExtra("appcode");
            Map<String, String> params = new HashMap<>();
            // With a platform code, the id is sent as a platform account: uid "1001" and appcode
            // "X" give to_white_platform_code=X and account=1001. Without one, it is sent as
            // to_uid=1001.
            if (platform != null) {
                params.put("to_white_platform_code", platform);
                params.put("account", account);
            } else {
                params.put("to_uid", account);
            }
            NetUtils.chatPost("https://api.example/chat/user/applySearch", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String response) {

                }

                @Override
                public void onSuccess(String response) {
                    // The response is kept in the field, not a local, because later actions take
                    // the user's uid and blacklist flag from it.
                    chatData = JSON.parseObject(response, ChatData.class);
                    // Two levels of status: code 200 means the request was handled, and
                    // result_status 2000 means the lookup itself succeeded. A failure at either
                    // level goes to NetError with that level's number.
                    if (chatData.getCode() == 200) {
                        if (chatData.getData().getResult_status() == 2000) {
                            setData(chatData.getData().getUser());
                        } else {
                            NetError.showError(FriendSettingActivity.this, chatData.getData().getResult_status());
                        }
                    } else {
                        NetError.showError(FriendSettingActivity.this, chatData.getCode());
                    }
                }

                @Override
                public void onFailure(int what) {
                    NetError.showError(FriendSettingActivity.this, what);
                }
            });
        } else {
            Dialog.toast(this, "未获取到用户信息");
        }
    }

    /**
     * Fills the header and chooses the panel. A null user leaves every view unchanged, with both
     * panels still hidden.
     */
    private void setData(ChatData.UserBean user) {
        if (user != null) {
            // An empty or null face leaves whatever image the layout gives the avatar view.
            if (user.getFace() != null && !user.getFace().isEmpty()) {
                Picasso.with(this).load(user.getFace()).into(avatar);
            }
            nickName.setText(user.getNickname());
            uid.setText("UID: " + user.getAccount());

            // Is_friend "1" shows the friend-settings panel. Any other value shows the apply panel
            // for sending a request.
            if (user.getIs_friend().equals("1")) {
                settingBox.setVisibility(View.VISIBLE);
                applyBox.setVisibility(View.GONE);
            } else {
                settingBox.setVisibility(View.GONE);
                applyBox.setVisibility(View.VISIBLE);
                // 设置默认验证内容
                if (applyContent == null) {
                    MemberData.MemberBean member = Function.getMemberData(this);
                    if (member != null) {
                        if (member.getToken() != null) msgVerify.setText("我是" + member.getNickname());
                    }
                }
            }

            // Is_blacklist "1" means blocked. Any other value is shown as not blocked.
            if (user.getIs_blacklist().equals("1")) {
                black.setImageResource(R.drawable.bbs_block_open);
                blackText.setText("已屏蔽");
            } else {
                black.setImageResource(R.drawable.bbs_block_close);
                blackText.setText("屏蔽此人");
            }
        }
    }

    /**
     * Removes the friendship by the user's uid. It runs only from the confirm dialog opened in
     * onClick.
     */
    private void deleteFriend() {
        if (chatData.getData().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("to_uid", chatData.getData().getUser().getUid());
            NetUtils.chatPost("https://api.example/chat/user/delFriend", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String response) {

                }

                @Override
                public void onSuccess(String response) {
                    ChatData temp = JSON.parseObject(response, ChatData.class);
                    if (temp.getCode() == 200) {
                        if (temp.getData().getResult_status() == 2000) {
                            // The confirm dialog is closed only on success. An error leaves it
                            // open while NetError reports the problem.
                            Dialog.hideConfirmDialog();
                            // RESULT_OK tells the calling screen that the friend list changed
                            // before this screen closes.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            NetError.showError(FriendSettingActivity.this, temp.getData().getResult_status(), temp.getData().getResult_msg());
                        }
                    } else {
                        NetError.showError(FriendSettingActivity.this, temp.getCode(), temp.getMsg());
                    }
                }

                @Override
                public void onFailure(int what) {
                    NetError.showError(FriendSettingActivity.this, what);
                }
            });
        }
    }

    /**
     * Toggles blocking by choosing the endpoint from the current flag: "1" calls the unblock
     * endpoint, anything else calls the block endpoint.
     */
    private void blackAction() {
        if (chatData.getData().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("to_uid", chatData.getData().getUser().getUid());
            String api;
            if (chatData.getData().getUser().getIs_blacklist().equals("1")) {
                api = "https://api.example/chat/user/delBlacklist";
            } else {
                api = "https://api.example/chat/user/addBlacklist";
            }
            NetUtils.chatPost(api, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String response) {

                }

                @Override
                public void onSuccess(String response) {
                    ChatData temp = JSON.parseObject(response, ChatData.class);
                    if (temp.getCode() == 200) {
                        if (temp.getData().getResult_status() == 2000) {
                            Dialog.toast(FriendSettingActivity.this, temp.getData().getResult_msg());
                            // The flag is read again in the callback to decide which way to flip
                            // the local state. This assumes it has not changed since the request
                            // was chosen above.
                            if (chatData.getData().getUser().getIs_blacklist().equals("1")) {
                                // Unblocking stores "2" locally, so the next tap sends a block
                                // request again without another search.
                                chatData.getData().getUser().setIs_blacklist("2");
                                black.setImageResource(R.drawable.bbs_block_close);
                                blackText.setText("屏蔽此人");
                            } else {
                                chatData.getData().getUser().setIs_blacklist("1");
                                black.setImageResource(R.drawable.bbs_block_open);
                                blackText.setText("已屏蔽");
                            }
                        } else {
                            NetError.showError(FriendSettingActivity.this, temp.getData().getResult_status(), temp.getData().getResult_msg());
                        }
                    } else {
                        NetError.showError(FriendSettingActivity.this, temp.getCode(), temp.getMsg());
                    }
                }

                @Override
                public void onFailure(int what) {
                    NetError.showError(FriendSettingActivity.this, what);
                }
            });
        }
    }

    /**
     * Sends a friend request that carries the verification text and note typed by the user. On
     * success it returns RESULT_OK and closes.
     */
    private void applyAddFriend() {
        if (chatData.getData().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("to_uid", chatData.getData().getUser().getUid());
            // onClick checks before this call that the verification text is not empty. The note
            // may be empty.
            params.put("content", msgVerify.getText().toString());
            params.put("note", msgNote.getText().toString());
            NetUtils.chatPost("https://api.example/chat/user/applyAddFriend", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String response) {

                }

                @Override
                public void onSuccess(String response) {
                    ChatData temp = JSON.parseObject(response, ChatData.class);
                    if (temp.getCode() == 200) {
                        if (temp.getData().getResult_status() == 2000) {
                            Dialog.toast(FriendSettingActivity.this, "申请成功，请耐心等待审核！");
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            NetError.showError(FriendSettingActivity.this, temp.getData().getResult_status(), temp.getData().getResult_msg());
                        }
                    } else {
                        NetError.showError(FriendSettingActivity.this, temp.getCode(), temp.getMsg());
                    }
                }

                @Override
                public void onFailure(int what) {
                    NetError.showError(FriendSettingActivity.this, what);
                }
            });
        }
    }

    /**
     * Rejects the pending request named by the "applyID" extra rather than the searched user.
     * Without that extra, nothing is sent.
     */
    private void applyReject() {
        String applyID = getIntent().getStringExtra("applyID");
        if (applyID != null) {
            Map<String, String> params = new HashMap<>();
            params.put("apply_friend_id", applyID);
            NetUtils.chatPost("https://api.example/chat/user/applyReject", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String response) {

                }

                @Override
                public void onSuccess(String response) {
                    ChatData temp = JSON.parseObject(response, ChatData.class);
                    if (temp.getCode() == 200) {
                        if (temp.getData().getResult_status() == 2000) {
                            Dialog.toast(FriendSettingActivity.this, temp.getData().getResult_msg());
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            NetError.showError(FriendSettingActivity.this, temp.getData().getResult_status(), temp.getData().getResult_msg());
                        }
                    } else {
                        NetError.showError(FriendSettingActivity.this, temp.getCode(), temp.getMsg());
                    }
                }

                @Override
                public void onFailure(int what) {
                    NetError.showError(FriendSettingActivity.this, what);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        // The black icon and its label share one handler, so a tap on either one toggles the block
        // state.
        switch (v.getId()) {

            case R.id.black:
            case R.id.blackText:
                blackAction();
                break;

            case R.id.applyBtn:
                // 如果是审核直接拒绝申请
                if (mode != null) {
                    if (mode.equals("audit")) {
                        applyReject();
                        break;
                    }
                }
                // 验证消息是否为空
                if (TextUtils.isEmpty(msgVerify.getText().toString())) {
                    msgVerify.setError("验证信息不能为空");
                    msgVerify.requestFocus();
                } else {
                    applyAddFriend();
                }
                break;

            // The intro row is clickable but does nothing.
            case R.id.introBox:
                break;

            case R.id.note:
                Dialog.toast(this, "功能暂未开放");
                break;

            case R.id.send:
                // Opens a chat with the searched user's uid and nickname. A null user ignores the
                // tap.
                if (chatData.getData().getUser() != null) {
                    Jump.chat(this, chatData.getData().getUser().getUid(), chatData.getData().getUser().getNickname());
                }
                break;

            case R.id.delete:
                // Deleting asks for confirmation first. deleteFriend runs only from the dialog's
                // confirm button.
                Dialog.showConfirmDialog(this, "确认删除好友？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFriend();
                    }
                });
                break;
        }
    }
}
