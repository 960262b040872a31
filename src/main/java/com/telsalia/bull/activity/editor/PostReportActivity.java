/*
 * Collects a report reason and one evidence screenshot, then posts them to the report action with
 * the record id and the reported user. The intent extras are read once in onCreate. The screenshot
 * is chosen through ImageSelectActivity, whose result puts the uploaded image's key in imageOss.
 * postReport checks the record id, a non-empty reason and the image, in that order, before
 * sending. The post button is disabled while the request is running. On success the screen opens
 * TaskReportActivity, sets RESULT_OK and closes; a "login" reply sends the user to sign in.
 */
package com.telsalia.bull.activity.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.activity.taskreport.TaskReportActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报维权：填写理由、附截图后提交举报。
 * extras：reporter 1 商家举报用户 / 2 用户举报商家，action report，toUid 被举报人，lid 接单记录ID。
 */
public class PostReportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Any of these may be null. postReport supplies defaults for all of them except lid, which
     * blocks posting.
     */
    private String reporter, action, toUid, lid;
    /**
     * Set only by the picker result, and required before posting. A later pick replaces it.
     */
    private String imageOss;

    private EditText reportReason;
    private ImageView showPic;
    private TextView btnPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_report);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("举报维权");

        reporter = getIntent().getStringExtra("reporter");
        action = getIntent().getStringExtra("action");
        toUid = getIntent().getStringExtra("toUid");
        lid = getIntent().getStringExtra("lid");

        TextView reportTips = findViewById(R.id.reportTips);
        // reporter "1" labels the target as the accepting user. Any other value, null included,
        // labels it as the publishing merchant. A null toUid shows as blank.
        reportTips.setText("举报对象：UID " + (toUid == null ? "" : toUid)
                + ("1".equals(reporter) ? "（接单用户）" : "（发布商家）") + "\n请如实填写举报理由并上传证据截图，恶意举报将被处罚！");
        reportReason = findViewById(R.id.reportReason);
        showPic = findViewById(R.id.showPic);
        LinearLayout selectImage = findViewById(R.id.selectImage);
        btnPost = findViewById(R.id.btnPost);
        selectImage.setOnClickListener(this);
        btnPost.setOnClickListener(this);

        // Only warns and leaves the screen open. postReport repeats the check and refuses to send.
        if (lid == null) {
            Dialog.toast(this, "任务记录不存在！");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selectImage) {
            Intent intent = new Intent(this, ImageSelectActivity.class);
            intent.putExtra("mode", "report");
            // Request code 0 is the one onActivityResult checks for.
            startActivityForResult(intent, 0);
        } else if (id == R.id.btnPost) {
            postReport();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is taken. Cancelling the picker keeps the earlier image.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // Replaced even when the key is empty, so a result without a key blocks posting until
            // another pick.
            imageOss = data.getStringExtra("imageOss");
            String imageUrl = data.getStringExtra("imageUrl");
            // The preview prefers imageUrl through setBitmap and falls back to the imageOss key
            // through Picasso. If both are empty, the preview is left unchanged.
            if (!TextUtils.isEmpty(imageUrl)) {
                showPic.setVisibility(View.VISIBLE);
                ImageTool.setBitmap(this, imageUrl, showPic);
            } else if (!TextUtils.isEmpty(imageOss)) {
                showPic.setVisibility(View.VISIBLE);
                ImageTool.setPicasso(this, imageOss, showPic);
            }
        }
    }

    private void postReport() {
        if (lid == null) {
            Dialog.toast(this, "任务记录不存在！");
            return;
        }
        // Clears any old error first, so a corrected reason doesn't keep showing it.
        reportReason.setError(null);
        // The reason is trimmed, so a reason of only spaces counts as empty.
        String reason = reportReason.getText().toString().trim();
        if (reason.isEmpty()) {
            reportReason.setError("举报理由不能为空");
            reportReason.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(imageOss)) {
            Dialog.toast(this, "请上传证据截图！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("lid", lid);
        params.put("toUid", toUid == null ? "" : toUid);
        // Missing extras fall back to these defaults: reporter "2", action "report", and an empty
        // toUid.
        params.put("reporter", reporter == null ? "2" : reporter);
        params.put("action", action == null ? "report" : action);
        params.put("reason", reason);
        params.put("pic", imageOss);
        NetUtils.post("http://api.example/plugin.php?id=yz_task:index&ac=report&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // The button is disabled here and enabled again in both callbacks, so a second tap
                // can't send a duplicate report while one is running.
                btnPost.setEnabled(false);
            }

            @Override
            public void onSuccess(String response) {
                btnPost.setEnabled(true);
                MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                if (entity == null) {
                    return;
                }
                // messageval decides the outcome: "success", "login", or any other value, which is
                // shown through NetError with its message text.
                if ("success".equals(entity.getMessageval())) {
                    Dialog.toast(PostReportActivity.this, entity.getMessagestr());
                    startActivity(new Intent(PostReportActivity.this, TaskReportActivity.class));
                    // setResult is called before finish, so the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else if ("login".equals(entity.getMessageval())) {
                    Jump.login(PostReportActivity.this);
                } else {
                    NetError.showMsg(PostReportActivity.this, entity.getMessageval(), entity.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {
                btnPost.setEnabled(true);
                NetError.showError(PostReportActivity.this, code);
            }
        });
    }
}
