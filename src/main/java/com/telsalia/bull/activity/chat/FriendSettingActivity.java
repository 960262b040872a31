/*
 * Shows another user's chat profile and lets the current user send a friend request, reject an
 * incoming one, delete a friend or toggle a blacklist entry. onCreate reads the "content", "mode"
 * and "uid" intent extras to set up the form. searchFriend then posts the uid and stores the
 * parsed reply in chatData, which setData uses to fill the header and choose which panel appears.
 * deleteFriend, blackAction and applyAddFriend read the user from chatData, so they act on
 * whatever the last search returned, while applyReject uses the "applyID" extra instead.
 * Successful delete, request and reject calls finish with RESULT_OK; transport failures go to
 * NetError and server codes to ChatError.
 */
package com.telsalia.bull.activity.chat;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.ChatError;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天页 - 好友设置
 */
public class FriendSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView avatar;
    private TextView nickName;
    private TextView uid;
    /**
     * Copy of the "mode" extra: "apply" opens the request form and "audit" relabels the apply
     * button. onClick checks it again to choose between applyReject and applyAddFriend.
     */
    private String mode;
    private EditText msgVerify;
    private EditText msgNote;
    private LinearLayout applyBox;
    private LinearLayout settingBox;
    private ImageView black;
    /**
     * Reply from searchFriend, null until that request returns. blackAction flips the user's
     * is_blacklist value inside it, so the next tap calls the opposite endpoint.
     */
    private ChatData chatData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_friend);

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("聊天设置");

        uid = (TextView) findViewById(R.id.uid);
        avatar = (ImageView) findViewById(R.id.avatar);
        nickName = (TextView) findViewById(R.id.nickName);
        msgVerify = (EditText) findViewById(R.id.msgVerify);
        msgNote = (EditText) findViewById(R.id.msgNote);

        applyBox = (LinearLayout) findViewById(R.id.applyBox);
        settingBox = (LinearLayout) findViewById(R.id.settingBox);
        // Both panels start hidden; apply mode or setData reveals one once the mode or the friend
        // status is known.
        applyBox.setVisibility(View.GONE);
        settingBox.setVisibility(View.GONE);

        // A "content" extra prefills the verification message and, when present, suppresses the
        // automatic greeting built below.
        String eMsg = getIntent().getStringExtra("content");
        if (eMsg != null) {
            msgVerify.setText(eMsg);
        }
        TextView applyBtn = (TextView) findViewById(R.id.applyBtn);
        applyBtn.setOnClickListener(this);

        mode = getIntent().getStringExtra("mode");
        if (mode != null) {
            if (mode.equals("apply")) {
                applyBox.setVisibility(View.VISIBLE);
                toolbar.setTitle("添加好友");
                // Prefills only when no content extra was given and a stored profile has a
                // member_uid other than "0"; the text becomes 我是 followed by that profile's
                // nickname.
                if (eMsg == null) {
                    UserProfileData data = Function.getUserProfile(this);
                    if (data != null && !data.getVariables().getMember_uid().equals("0")) {
                        msgVerify.setText("我是" + data.getVariables().getNickName());
                    }
                }
            } else if (mode.equals("audit")) {
                applyBtn.setText("拒 绝");
            }
        }

        black = (ImageView) findViewById(R.id.black);
        black.setOnClickListener(this);

        RelativeLayout introBox = (RelativeLayout) findViewById(R.id.introBox);
        TextView delete = (TextView) findViewById(R.id.delete);
        LinearLayout note = (LinearLayout) findViewById(R.id.note);
        introBox.setOnClickListener(this);
        delete.setOnClickListener(this);
        note.setOnClickListener(this);

        // The search runs last because its callback writes into avatar, nickName, uid, settingBox,
        // applyBox and black, which must already be bound.
        searchFriend();
    }

    /**
     * Looks the user up by the "uid" extra, sent under the "title" key; the local uid shadows the
     * uid TextView field. Without the extra, no request is made and only a toast appears, leaving
     * chatData null.
     */
    private void searchFriend() {
        String uid = getIntent().getStringExtra("uid");
        if (uid != null) {
            Map<String, String> params = new HashMap<>();
            params.put("title", uid);
            NetUtils.post("http://im.host.example/chat/user/applySearch", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onFailure(int state) {
                    NetError.showError(FriendSettingActivity.this, state);
                }

                @Override
                public void onSuccess(String response) {
                    chatData = JSON.parseObject(response, ChatData.class);
                    // There are two status levels: a code other than 200, or a result_status other
                    // than 2000, goes to ChatError and setData is skipped. Both panels then stay
                    // hidden unless apply mode already showed one.
                    if (chatData.getCode() == 200) {
                        if (chatData.getData().getResult_status() == 2000) {
                            setData(chatData.getData().getUser());
                        } else {
                            ChatError.showError(FriendSettingActivity.this, chatData.getData().getResult_status());
                        }
                    } else {
                        ChatError.showError(FriendSettingActivity.this, chatData.getCode());
                    }
                }
            });
        } else {
            Function.toast(this, "未获取到用户信息");
        }
    }

    /**
     * Shows settingBox when is_friend is "1" and applyBox otherwise; a null user leaves the screen
     * unchanged. The blacklist icon starts in the state matching is_blacklist, with "1" giving
     * bbs_block_open.
     */
    private void setData(ChatData.UserBean data) {
        if (data != null) {
            Picasso.with(this).load(data.getFace()).into(avatar);
            nickName.setText(data.getNickname());
            uid.setText("UID: " + data.getAccount());

            if (data.getIs_friend().equals("1")) {
                settingBox.setVisibility(View.VISIBLE);
            } else {
                applyBox.setVisibility(View.VISIBLE);
            }

            if (data.getIs_blacklist().equals("1")) {
                black.setImageResource(R.drawable.bbs_block_open);
            } else {
                black.setImageResource(R.drawable.bbs_block_close);
            }
        }
    }

    /**
     * Sends the found user's uid as to_uid. On a 200/2000 reply it hides the confirmation dialog
     * opened from onClick and finishes with RESULT_OK so the caller can refresh; any other result
     * leaves the dialog open.
     */
    private void deleteFriend() {
        if (chatData.getData().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("to_uid", chatData.getData().getUser().getUid());
            NetUtils.post("http://im.host.example/chat/user/delFriend", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onFailure(int state) {
                    NetError.showError(FriendSettingActivity.this, state);
                }

                @Override
                public void onSuccess(String response) {
                    ChatData data = JSON.parseObject(response, ChatData.class);
                    if (data.getCode() == 200) {
                        if (data.getData().getResult_status() == 2000) {
                            Dialog.hideConfirmDialog();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ChatError.showError(FriendSettingActivity.this, data.getData().getResult_status());
                        }
                    } else {
                        ChatError.showError(FriendSettingActivity.this, data.getCode());
                    }
                }
            });
        }
    }

    /**
     * Toggles the blacklist: is_blacklist "1" posts to delBlacklist, and any other value posts to
     * addBlacklist. After a 200/2000 reply the local flag flips from "1" to "2", or otherwise to
     * "1", and the icon follows, so the next tap reaches the other endpoint without a new search.
     */
    private void blackAction() {
        if (chatData.getData().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("to_uid", chatData.getData().getUser().getUid());
            String url = "http://im.host.example/chat/user/addBlacklist";
            if (chatData.getData().getUser().getIs_blacklist().equals("1")) {
                url = "http://im.host.example/chat/user/delBlacklist";
            }
            NetUtils.post(url, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onFailure(int state) {
                    NetError.showError(FriendSettingActivity.this, state);
                }

                @Override
                public void onSuccess(String response) {
                    ChatData data = JSON.parseObject(response, ChatData.class);
                    if (data.getCode() == 200) {
                        if (data.getData().getResult_status() == 2000) {
                            // The flag still holds the value that chose the endpoint, since it
                            // changes only inside this callback.
                            if (chatData.getData().getUser().getIs_blacklist().equals("1")) {
                                Dialog.toast(FriendSettingActivity.this, data.getData().getResult_msg());
                                chatData.getData().getUser().setIs_blacklist("2");
                                black.setImageResource(R.drawable.bbs_block_close);
                            } else {
                                chatData.getData().getUser().setIs_blacklist("1");
                                black.setImageResource(R.drawable.bbs_block_open);
                            }
                        } else {
                            ChatError.showError(FriendSettingActivity.this, data.getData().getResult_status());
                        }
                    } else {
                        ChatError.showError(FriendSettingActivity.this, data.getCode());
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless chatData and its user are present. Sends to_uid, the verification text
     * and the optional note; onClick has already ensured the verification text is not empty.
     */
    private void applyAddFriend() {
        if (chatData != null && chatData.getData() != null && chatData.getData().getUser() != null) {
            Map<String, String> params = new HashMap<>();
            params.put("to_uid", chatData.getData().getUser().getUid());
            params.put("content", msgVerify.getText().toString());
            params.put("note", msgNote.getText().toString());
            NetUtils.post("http://im.host.example/chat/user/applyAddFriend", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onFailure(int state) {
                    NetError.showError(FriendSettingActivity.this, state);
                }

                @Override
                public void onSuccess(String response) {
                    ChatData data = JSON.parseObject(response, ChatData.class);
                    if (data.getCode() == 200) {
                        if (data.getData().getResult_status() == 2000) {
                            Dialog.toast(FriendSettingActivity.this, "申请成功，请耐心等待审核！");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ChatError.showError(FriendSettingActivity.this, data.getData().getResult_status());
                        }
                    } else {
                        ChatError.showError(FriendSettingActivity.this, data.getCode());
                    }
                }
            });
        }
    }

    /**
     * Rejects the pending request named by the "applyID" extra, sent as apply_friend_id; without
     * that extra nothing is posted. On success the server's message is toasted and the screen
     * finishes with RESULT_OK.
     */
    private void applyReject() {
        String applyID = getIntent().getStringExtra("applyID");
        if (applyID != null) {
            Map<String, String> params = new HashMap<>();
            params.put("apply_friend_id", applyID);
            NetUtils.post("http://im.host.example/chat/user/applyReject", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onFailure(int state) {
                    NetError.showError(FriendSettingActivity.this, state);
                }

                @Override
                public void onSuccess(String response) {
                    ChatData data = JSON.parseObject(response, ChatData.class);
                    if (data.getCode() == 200) {
                        if (data.getData().getResult_status() == 2000) {
                            Dialog.toast(FriendSettingActivity.this, data.getData().getResult_msg());
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ChatError.showError(FriendSettingActivity.this, data.getData().getResult_status());
                        }
                    } else {
                        ChatError.showError(FriendSettingActivity.this, data.getCode());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.introBox:
                // This is the intent's "uid" extra, not the TextView field, passed to Jump.shop.
                String uid = getIntent().getStringExtra("uid");
                if (uid != null) {
                    Jump.shop(this, uid);
                }
                break;
            case R.id.delete:
                // Deletion runs only from the dialog's confirm button; deleteFriend closes the
                // dialog itself on success.
                Dialog.showConfirmDialog(this, "确认删除好友？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFriend();
                    }
                });
                break;
            case R.id.black:
                blackAction();
                break;
            case R.id.note:
                Dialog.toast(this, "功能暂未开放");
                break;
            case R.id.applyBtn:
                // Audit mode skips validation because rejecting needs no message. Otherwise an
                // empty verification text shows an error on the field and takes focus instead of
                // sending.
                if (mode != null && mode.equals("audit")) {
                    applyReject();
                } else if (TextUtils.isEmpty(msgVerify.getText().toString())) {
                    msgVerify.setError("验证信息不能为空");
                    msgVerify.requestFocus();
                } else {
                    applyAddFriend();
                }
                break;
        }
    }
}
