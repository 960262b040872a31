/*
 * Composes forum content in one of several modes taken from the "mode" intent extra: replying to a
 * comment ("reply"), commenting on a thread ("rePost"), creating or editing a group ("group"), or,
 * for any other value, starting a new thread. onCreate shapes the layout for the mode, then
 * fetches attachment info whose response fills picTips and the horizontal attachment list. The
 * send button goes through a login check and field validation, then posts to the forum endpoint
 * that matches the mode. Images chosen in ImageSelectActivity come back through onActivityResult,
 * which stores imageOss and refetches the attachment list so the new upload can be found and
 * inserted. addAttach and the link dialog share the editor text, appending BBCode tags to it,
 * while attachList remembers which attachment ids are selected across refetches.
 */
package com.telsalia.bull.activity.editor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.bank.AssetsActivity;
import com.telsalia.bull.activity.forum.ForumAttachAdapter;
import com.telsalia.bull.activity.forum.ForumAttachData;
import com.telsalia.bull.activity.forum.ViewThreadData;
import com.telsalia.bull.activity.tool.ImageSelectActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostForumActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * fid and tid come from the intent and go into every forum request; teamId is read only in
     * group mode, and a non-null value means an existing group is being edited.
     */
    private String titleStr, fid, tid, mode, teamId;
    private EditText title, text;
    private TextView picTips;
    private ForumAttachData attachData;
    /**
     * Aids of the attachments currently inserted into the text, kept across refetches so their
     * selected flag can be restored on fresh list items.
     */
    private List<String> attachList = new ArrayList<>();
    /**
     * Items from the latest attachment response; the positions passed to addAttach index into this
     * list, so it must already be loaded.
     */
    private List<ForumAttachData.ListBean> attachDataList;
    private RecyclerView attachRecycler;
    private ForumAttachAdapter attachAdapter;
    private AlertDialog urlDialog;
    private UserProfileData userProfile;
    /**
     * Set by onActivityResult and matched as a substring of attachment URLs once the list has been
     * refetched.
     */
    private String imageOss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_forum);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("发布帖子");

        MyApplication app = (MyApplication) getApplication();
        userProfile = app.getUserProfile();

        // With no mode no views are looked up and no click listener is set, so the screen only
        // shows the error toast.
        mode = getIntent().getStringExtra("mode");
        if (mode != null) {
            TextView replyTitle = (TextView) findViewById(R.id.replyTitle);
            title = (EditText) findViewById(R.id.title);
            text = (EditText) findViewById(R.id.text);
            picTips = (TextView) findViewById(R.id.picTips);

            fid = getIntent().getStringExtra("fid");
            tid = getIntent().getStringExtra("tid");
            titleStr = getIntent().getStringExtra("title");

            TextView sendBtn = (TextView) findViewById(R.id.sendBtn);
            sendBtn.setOnClickListener(this);
            LinearLayout toolBox = (LinearLayout) findViewById(R.id.toolBox);
            // The image and link tools are hidden here and shown again only by the new-thread
            // branch below.
            toolBox.setVisibility(View.GONE);

            switch (mode) {
                case "reply": // 回复评论
                    toolbar.setTitle("回复评论");
                    // The quoted comment text is shown in grey through HTML markup, matching the
                    // grey quote that postForumAction sends as noticetrimstr.
                    replyTitle.setText(Html.fromHtml("<font color='#999999'>" + titleStr + "</font>"));
                    break;

                case "rePost": // 发表评论
                    toolbar.setTitle("发表评论");
                    replyTitle.setBackgroundColor(Color.parseColor("#ffffff"));
                    replyTitle.setPadding(0, 0, 0, 0);
                    replyTitle.setText("RE: " + titleStr);
                    break;

                case "group": // 创建(修改)群组
                    replyTitle.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    title.setHint("群名称");
                    text.setHint("群介绍");

                    teamId = getIntent().getStringExtra("teamId");
                    // teamId present means edit: the fields are pre-filled from the "title" and
                    // "intro" extras and the group-recycling tip is hidden.
                    if (teamId != null) { // 修改
                        toolbar.setTitle("修改群资料");
                        String groupTitle = getIntent().getStringExtra("title");
                        String groupIntro = getIntent().getStringExtra("intro");
                        title.setText(groupTitle);
                        text.setText(groupIntro);
                        picTips.setVisibility(View.GONE);
                        sendBtn.setText("确认修改");
                    } else { // 创建
                        toolbar.setTitle("创 建 群");
                        String tips = "群创建后7天内拉满50人进群，即可永久拥有。<br><br>否则可能会被系统回收！";
                        picTips.setText(Html.fromHtml(tips));
                        picTips.setVisibility(View.VISIBLE);
                        sendBtn.setText("确认创建");
                    }
                    break;

                default: // 发新帖子
                    toolbar.setTitle(titleStr);
                    replyTitle.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    toolBox.setVisibility(View.VISIBLE);

                    // 添加链接和图片按钮
                    ImageView setImg = (ImageView) findViewById(R.id.setImg);
                    ImageView setUrl = (ImageView) findViewById(R.id.setUrl);
                    setImg.setOnClickListener(this);
                    setUrl.setOnClickListener(this);

                    // 附件列表
                    attachRecycler = (RecyclerView) findViewById(R.id.attachRecycler);
                    attachRecycler.setVisibility(View.VISIBLE);
                    // A horizontal, non-reversed layout, so attachments scroll sideways in a
                    // single row.
                    LinearLayoutManager manager = new LinearLayoutManager(PostForumActivity.this,
                            LinearLayoutManager.HORIZONTAL, false);
                    attachRecycler.setLayoutManager(manager);
                    break;
            }
            // Called in every mode; getForumAttach returns at once for "group", so groups never
            // load attachment info.
            getForumAttach(""); // 获取发帖信息

        } else {
            Toast.makeText(this, "发布模式错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The reply endpoint receives fid and mode as query parameters; on success the attachment data
     * replaces attachData and attachDataList, and the adapter is refreshed.
     */
    private void getForumAttach(final String imageOss) { // 取得发帖权限等信息
        if (mode.equals("group")) return; // 创建群不需要权限
        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("mode", mode);
        NetUtils.get("https://forum.example/plugin.php?id=yz_base:index&ac=attach&mobile=2", params,
                new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                // A null parse result leaves the previous attachData and list in place, and the
                // image button keeps showing the loading toast until some response parses.
                attachData = JSON.parseObject(response, ForumAttachData.class);
                if (attachData != null) {
                    picTips.setText(Html.fromHtml(attachData.getTips()));
                    attachDataList = attachData.getList();
                    // Fresh list items carry no selection flag, so any aid already in attachList
                    // is flagged "1" again, keeping earlier selections visible after a refetch.
                    if (attachDataList != null) { // 保留已选图片状态
                        for (ForumAttachData.ListBean bean : attachDataList) {
                            if (attachList.contains(bean.getAid())) bean.setFlag("1");
                        }
                    }

                    // 已有图片
                    String selectedImage = PostForumActivity.this.imageOss;
                    if (selectedImage != null && !selectedImage.isEmpty()) {
                        for (int i = 0; i < attachDataList.size(); i++) {
                            String imgUrl = attachDataList.get(i).getAttachment();
                            if (imgUrl.contains(selectedImage)) {
                                addAttach(i);
                            }
                        }
                    }

                    setAttachAdapter();
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(PostForumActivity.this, code);
            }
        });
    }

    private void setAttachAdapter() {
        // The adapter is built only when mode is exactly "post"; the first response creates it,
        // later responses hand the new list to updateRecycler.
        if (attachData != null && mode.equals("post")) {
            if (attachAdapter == null) {
                attachAdapter = new ForumAttachAdapter(PostForumActivity.this, attachDataList, "forum");
                attachRecycler.setAdapter(attachAdapter);
            } else {
                attachAdapter.updateRecycler(attachDataList);
            }
        }
    }

    /**
     * Builds the parameters for the current mode, posts them, and turns the server's messageval
     * into a toast and navigation.
     */
    private void postForumAction() {
        Map<String, String> params = new HashMap<>();
        String url = "https://forum.example/api/mobile/index.php?version=4&module=sendreply&mobile=2";
        params.put("fid", fid);
        // Both comment modes post to sendreply with tid and replysubmit; the default branch
        // switches the URL to newthread and sends subject with topicsubmit instead. Every branch
        // includes the profile's formhash.
        switch (mode) {
            case "reply": // 回复评论
                params.put("tid", tid);
                params.put("message", text.getText().toString());
                // The quoted original goes in a grey [quote] block, for example
                // "[quote][color=#999999]Hello[/color][/quote]" when titleStr is "Hello".
                params.put("noticetrimstr", "[quote][color=#999999]" + titleStr + "[/color][/quote]");
                params.put("formhash", userProfile.getVariables().getFormhash());
                params.put("replysubmit", "yes");
                break;

            case "rePost": // 发表评论
                params.put("tid", tid);
                params.put("message", text.getText().toString());
                params.put("formhash", userProfile.getVariables().getFormhash());
                params.put("replysubmit", "yes");
                break;

            default: // 发新帖子
                params.put("subject", title.getText().toString());
                params.put("message", text.getText().toString());
                params.put("formhash", userProfile.getVariables().getFormhash());
                params.put("topicsubmit", "yes");
                url = "https://forum.example/api/mobile/index.php?version=4&module=newthread&mobile=2"; // 新帖url
                break;
        }

        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                Log.d("tips", "PostForumActivity: js" + response);
                ViewThreadData data = JSON.parseObject(response, ViewThreadData.class);
                if (data != null) {
                    int type = -1;
                    // Only the four known messageval strings set a type; anything else leaves -1,
                    // which falls to the default branch and shows the server's messagestr.
                    switch (data.getMessage().getMessageval()) {
                        case "post_reply_succeed":
                            type = 0; // 回复成功
                            break;
                        case "post_newthread_succeed":
                            type = 1; // 发帖成功
                            break;
                        case "post_newthread_mod_succeed":
                            type = 2; // 加入审核
                            break;
                        case "credits_policy_lowerlimit_fid":
                            type = 3; // 账户余额不足
                            break;
                    }
                    switch (type) {
                        case 0:
                        case 1:
                            Function.toast(PostForumActivity.this, "发布成功");
                            // RESULT_OK is set only for an immediate success; the moderation case
                            // below finishes without setting a result code.
                            setResult(RESULT_OK);
                            finish();
                            break;

                        case 2:
                            Function.toast(PostForumActivity.this, "发布成功，等待管理审核！");
                            finish();
                            break;

                        case 3:
                            Function.toast(PostForumActivity.this, "账户余额不足，请先充值！");
                            // Low balance opens AssetsActivity without finishing, so the typed
                            // content is still here after returning.
                            Intent intent = new Intent(PostForumActivity.this, AssetsActivity.class);
                            startActivity(intent);
                            break;

                        default:
                            Function.toast(PostForumActivity.this, data.getMessage().getMessagestr());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(PostForumActivity.this, code);
            }
        });
    }

    /**
     * Toggles the item at position: a flag other than "1" (including null) selects it, recording
     * its aid and appending "[img]url[/img]"; a flag of "1" deselects it, drops the aid and
     * removes every copy of that tag from the text.
     */
    public void addAttach(int position) { // 添加或删除发帖图片
        String attachUrl = attachDataList.get(position).getAttachment();
        if (attachDataList.get(position).getFlag() == null || !attachDataList.get(position).getFlag().equals("1")) {
            attachDataList.get(position).setFlag("1");
            attachList.add(attachDataList.get(position).getAid());
            String textStr = text.getText().toString() + "[img]" + attachUrl + "[/img]";
            text.setText(textStr);
            // Setting the text puts the cursor back at the start, so it is moved to the end to
            // continue typing after the inserted tag.
            text.setSelection(textStr.length()); // 将光标移至文字末尾
        } else {
            attachDataList.get(position).setFlag("0");
            attachList.remove(attachDataList.get(position).getAid());
            // String.replace removes every occurrence, so a tag typed in twice by hand is removed
            // completely as well.
            String textStr = text.getText().toString().replace("[img]" + attachUrl + "[/img]", "");
            text.setText(textStr);
            text.setSelection(textStr.length());
        }
    }

    /**
     * The dialog is inflated once and reused on later clicks; its two input fields are read each
     * time the confirm button is pressed.
     */
    private void setUrlDialog() {
        if (urlDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_step_add, null);
            TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    urlDialog.dismiss();
                }
            });

            LinearLayout stepPicLayout = (LinearLayout) view.findViewById(R.id.stepPic);
            TextView stepName = (TextView) view.findViewById(R.id.stepName);
            TextView titleTips = (TextView) view.findViewById(R.id.titleTips);
            TextView urlTips = (TextView) view.findViewById(R.id.urlTips);
            TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);

            stepPicLayout.setVisibility(View.GONE);
            stepName.setText("设置链接");
            titleTips.setText("链接文字");
            urlTips.setText("链接地址");
            positiveButton.setText("确 认");
            final TextView setTitle = (TextView) view.findViewById(R.id.setTitle);
            final TextView setUrl = (TextView) view.findViewById(R.id.setUrl);
            setTitle.setHint("请输入文字");
            setUrl.setHint("请输入链接");

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous error so that only a fresh empty-field check can show it
                    // again.
                    setUrl.setError(null);

                    if (setUrl.getText().toString().isEmpty()) {
                        setUrl.setError("链接地址不能为空");
                        setUrl.requestFocus();
                    } else {
                        String url = setUrl.getText().toString();
                        if (!url.startsWith("http")) url = "http://" + url;
                        String textStr;
                        if (setTitle.getText().toString().isEmpty()) { // 链接文字为空
                            textStr = text.getText().toString() + "[url=" + url + "]" + setUrl.getText().toString()
                                    + "[/url]";
                        } else { // 非空
                            textStr = text.getText().toString() + "[url=" + url + "]" + setTitle.getText().toString()
                                    + "[/url]";
                        }
                        text.setText(textStr);
                        text.setSelection(textStr.length()); // 将光标移至文字末尾
                        urlDialog.dismiss();
                    }
                }
            });
            // Non-cancelable, so only the two buttons close the dialog.
            urlDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        urlDialog.show();
    }

    /**
     * Used only in "post" mode; both fields must be non-empty before postForumAction runs.
     */
    private void attemptPostForum() { // 尝试发布帖子
        // 重置错误
        text.setError(null);
        title.setError(null);

        boolean cancel = false;
        View focusView = null;

        // 内容为空
        if (TextUtils.isEmpty(text.getText().toString())) {
            text.setError("内容不能为空");
            focusView = text;
            cancel = true;
        }

        // 标题为空
        if (TextUtils.isEmpty(title.getText().toString())) {
            title.setError("标题不能为空");
            focusView = title;
            cancel = true;
        }

        // focusView is non-null here, because every branch that sets cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            postForumAction();
        }
    }

    private void attemptCreateGroup() { // 尝试创建群组
        // 重置错误
        title.setError(null);
        text.setError(null);

        boolean cancel = false;
        View focusView = null;

        // 群介绍为空
        if (TextUtils.isEmpty(text.getText().toString())) {
            text.setError("群介绍不能为空");
            focusView = text;
            cancel = true;
        }

        // 群名称为空
        if (TextUtils.isEmpty(title.getText().toString())) {
            title.setError("群名称不能为空");
            focusView = title;
            cancel = true;
        }

        // A request is sent only when teamId is null; with teamId set, the checks run and no
        // request is made.
        if (cancel) {
            focusView.requestFocus();
        } else if (teamId == null) { // 创建群组
            createGroupAction();
        }
    }

    /**
     * Sends the group name and intro with ac=create to the group plugin endpoint.
     */
    private void createGroupAction() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "create");
        params.put("tname", title.getText().toString());
        params.put("intro", text.getText().toString());
        NetUtils.post("https://forum.example/plugin.php?id=yz_base:apigroup&mobile=2", params,
                new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                MessageEntity data = JSON.parseObject(response, MessageEntity.class);
                if (data != null) {
                    // "login" opens the login screen and "success" finishes with RESULT_OK; in
                    // every case, including those two, the server's messagestr is then shown as a
                    // toast.
                    if (data.getMessageval().equals("login")) {
                        Jump.login(PostForumActivity.this);

                    } else if (data.getMessageval().equals("success")) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    Function.toast(PostForumActivity.this, data.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(PostForumActivity.this, code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendBtn:
                // A missing profile or a member uid of "0" sends the user to login verification
                // instead of posting.
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    if (mode.equals("group")) { // 创建群组
                        attemptCreateGroup();
                    } else if (mode.equals("post")) { // 发表帖子
                        if (fid != null) {
                            attemptPostForum();
                        } else {
                            Toast.makeText(this, "版块不存在", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Both comment modes need fid and tid and call postForumAction directly,
                        // with no empty-text check.
                        if (fid != null && tid != null) {
                            postForumAction();
                        } else {
                            Toast.makeText(this, "版块或帖子不存在", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Jump.loginVerify(this);
                }
                break;

            case R.id.setImg:
                // The upload hash comes from the attachment response, so the picker can open only
                // after getForumAttach has succeeded.
                if (attachData != null) {
                    Intent intent = new Intent(this, ImageSelectActivity.class);
                    intent.putExtra("mode", "forum");
                    intent.putExtra("hash", attachData.getHash());
                    // Request code 0 is the value that onActivityResult checks for the image
                    // picker.
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(this, "正在获取上传权限...", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.setUrl:
                setUrlDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    // The stored value is read later by getForumAttach's success handler to locate
                    // the uploaded item in the refetched list.
                    imageOss = data.getStringExtra("imageOss");
                    if (imageOss != null && !imageOss.isEmpty()) {
                        Log.d("tips", "PostForumActivity: imageOss" + imageOss);
                        getForumAttach(imageOss); // 更新图片
                    } else {
                        Toast.makeText(this, "图片选取失败!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

}
