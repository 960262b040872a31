/*
 * Form for posting a promotion in one of two modes taken from the intent: browse, the default, or
 * share. onCreate shows the matching fields and, in share mode, can prefill them from a shareJson
 * extra for an edit. The post button runs checkInput and then postBrowse or postShare. Browse mode
 * needs a task picked first through the task manager screen, whose result sets taskID. On a
 * successful post the screen sets RESULT_OK and closes, which the browse list screen answers by
 * reloading.
 */
package com.telsalia.bull.activity.browse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布推广。mode：browse 浏览曝光（选择自己的任务，设置浏览时长、次数、单价），
 * share 转发赚钱（标题、链接、次数、单价；action=edit 时用 shareJson 修改）。成功返回 RESULT_OK。
 */
public class BrowsePostActivity extends AppCompatActivity implements View.OnClickListener {

    private String mode;
    /**
     * Non-null only after an edit prefill. It switches postShare to the edit action and lets
     * checkInput skip the link check.
     */
    private String shareAid; // 修改的转发任务ID
    /**
     * Set only from the task picker result; while it is null, checkInput blocks a browse post.
     */
    private String taskID;   // 浏览曝光的任务ID

    private TextView taskName;
    private EditText postTitle, postUrl, postReward, postNumber, postTime;
    private TextView btnPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_post);
        Function.setStatusBarColor(this, "FULLSCREEN");

        mode = getIntent().getStringExtra("mode");
        if (mode == null) {
            // Every branch below tests only for share, so any other mode value behaves as browse.
            mode = "browse";
        }

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle(mode.equals("share") ? "发布转发" : "浏览曝光");

        LinearLayout taskBox = findViewById(R.id.taskBox);
        LinearLayout shareBox = findViewById(R.id.shareBox);
        taskName = findViewById(R.id.taskName);
        postTitle = findViewById(R.id.postTitle);
        postUrl = findViewById(R.id.postUrl);
        postReward = findViewById(R.id.postReward);
        postNumber = findViewById(R.id.postNumber);
        postTime = findViewById(R.id.postTime);
        btnPost = findViewById(R.id.btnPost);
        taskBox.setOnClickListener(this);
        btnPost.setOnClickListener(this);

        if (mode.equals("share")) {
            taskBox.setVisibility(View.GONE);
            postTime.setVisibility(View.GONE);
            shareBox.setVisibility(View.VISIBLE);
            // 修改：填入原内容
            String shareJson = getIntent().getStringExtra("shareJson");
            // The prefill needs both action edit and a shareJson extra; a null parse result leaves
            // the form as a new post.
            if ("edit".equals(getIntent().getStringExtra("action")) && shareJson != null) {
                JSONObject share = JSON.parseObject(shareJson);
                if (share != null) {
                    toolbar.setTitle("修改转发");
                    shareAid = share.getString("aid");
                    postTitle.setText(share.getString("title"));
                    // Only title and num are prefilled. The link and price start empty, and the
                    // link may stay empty because shareAid is now set.
                    postNumber.setText(share.getString("num"));
                }
            }
        } else {
            taskBox.setVisibility(View.VISIBLE);
            postTime.setVisibility(View.VISIBLE);
            shareBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The task box is visible only in browse mode, so this branch only fires there.
        if (id == R.id.taskBox) {
            Intent intent = new Intent(this, ManageTaskActivity.class);
            intent.putExtra("mode", "selectTask");
            intent.putExtra("from", "browse");
            // Request code 1 is read back in onActivityResult to get taskID and taskTitle.
            startActivityForResult(intent, 1);
        } else if (id == R.id.btnPost) {
            if (checkInput()) {
                if (mode.equals("share")) {
                    postShare();
                } else {
                    postBrowse();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            taskID = data.getStringExtra("taskID");
            String title = data.getStringExtra("taskTitle");
            // For example, a title of "Sign up" with ID 12 is shown as "Sign up（ID: 12）".
            taskName.setText(title + "（ID: " + taskID + "）");
        }
    }

    /**
     * Checks the mode-specific fields first, then the shared price and count, and stops at the
     * first empty one, marking it with an error and focusing it. Values are only trimmed and
     * tested for emptiness, not parsed as numbers.
     */
    private boolean checkInput() {
        if (mode.equals("share")) {
            if (TextUtils.isEmpty(postTitle.getText().toString().trim())) {
                postTitle.setError("标题不能为空");
                postTitle.requestFocus();
                return false;
            }
            // A link is required only for a new share; when editing, shareAid is set and the link
            // may be empty.
            if (shareAid == null && TextUtils.isEmpty(postUrl.getText().toString().trim())) {
                postUrl.setError("链接不能为空");
                postUrl.requestFocus();
                return false;
            }
        } else {
            if (taskID == null) {
                Dialog.toast(this, "请先选择任务！");
                return false;
            }
            if (TextUtils.isEmpty(postTime.getText().toString().trim())) {
                postTime.setError("浏览时长不能为空");
                postTime.requestFocus();
                return false;
            }
        }
        if (TextUtils.isEmpty(postReward.getText().toString().trim())) {
            postReward.setError("单价不能为空");
            postReward.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postNumber.getText().toString().trim())) {
            postNumber.setError("数量不能为空");
            postNumber.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 浏览曝光：member/browse/add
     */
    private void postBrowse() {
        MemberData.MemberBean member = Function.getMemberData(this);
        // Browse posting requires a logged-in member with a token. Share posting has no such local
        // check and instead reacts to a login reply from the server.
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("task_id", taskID);
        params.put("time", postTime.getText().toString().trim());
        params.put("number", postNumber.getText().toString().trim());
        params.put("reward", postReward.getText().toString().trim());
        NetUtils.post(NetApi.BROWSE_POST, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // The button is disabled while the request runs so it cannot be sent twice; the
                // success and failure paths both enable it again.
                btnPost.setEnabled(false);
            }

            @Override
            public void onSuccess(String response) {
                btnPost.setEnabled(true);
                // Success is code 200, and the server message is shown as a toast before the
                // screen returns RESULT_OK.
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result.getCode() == 200) {
                    Dialog.toast(BrowsePostActivity.this, result.getMsg());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    NetError.showError(BrowsePostActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                btnPost.setEnabled(true);
                NetError.showError(BrowsePostActivity.this, code);
            }
        });
    }

    /**
     * 转发赚钱：plugin.php?id=yz_share:index&ac=post（修改 ac=edit）
     */
    private void postShare() {
        // All four fields are sent as trimmed text.
        Map<String, String> params = new HashMap<>();
        params.put("title", postTitle.getText().toString().trim());
        params.put("url", postUrl.getText().toString().trim());
        params.put("reward", postReward.getText().toString().trim());
        params.put("num", postNumber.getText().toString().trim());
        String url = "http://share-server.example/plugin.php?id=yz_share:index&ac=post&mobile=2";
        // When editing, aid is added and the request goes to the edit action instead of post.
        if (shareAid != null) {
            params.put("aid", shareAid);
            url = "http://share-server.example/plugin.php?id=yz_share:index&ac=edit&mobile=2";
        }
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                btnPost.setEnabled(false);
            }

            @Override
            public void onSuccess(String response) {
                btnPost.setEnabled(true);
                // This endpoint answers with a messageval and messagestr pair rather than a
                // numeric code. A null parse result just returns, with the button already enabled
                // again.
                MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                if (entity == null) {
                    return;
                }
                if ("success".equals(entity.getMessageval())) {
                    Dialog.toast(BrowsePostActivity.this, entity.getMessagestr());
                    setResult(RESULT_OK);
                    finish();
                } else if ("login".equals(entity.getMessageval())) {
                    Jump.login(BrowsePostActivity.this);
                } else {
                    NetError.showMsg(BrowsePostActivity.this, entity.getMessageval(), entity.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {
                btnPost.setEnabled(true);
                NetError.showError(BrowsePostActivity.this, code);
            }
        });
    }
}
