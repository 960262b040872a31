/*
 * Lets the user compose a forum thread, a reply, a quoted reply, a feedback report with image
 * attachments, or a new group, with the screen set up in onCreate from the intent's mode extra.
 * onCreate reads the extras into fields, adjusts toolbar, hints and labels per mode, binds the
 * horizontal attachment list and registers the image-picker launcher. A tap on the send button
 * loads the member data, then routes by mode to a validator or straight to a sender. Each sender
 * posts a form map with NetUtils and, on a success reply, toasts and finishes; forum posts,
 * feedback and group creation use three endpoints with differently shaped JSON replies.
 */
package com.telsalia.bull.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.AssetsActivity;
import com.telsalia.bull.activity.forum.AttachAdapter;
import com.telsalia.bull.activity.forum.AttachData;
import com.telsalia.bull.activity.forum.ViewThreadData;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen for four kinds of post, chosen by the "mode" extra: "forum", "rePost", "advise" or
 * "reply", plus "group" (create a group; with a "teamId" extra it only shows the group's data).
 * When mode is null, only a toast is shown and no views or listeners are bound, so the send button
 * does nothing.
 */
public class PostForumActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extras read once in onCreate; teamId is read only in group mode and stays null otherwise,
     * and a null teamId is what lets attemptCreateGroup send a create request.
     */
    private String mode, fid, titleStr, tid, teamId;
    private EditText title, text;
    /**
     * Reloaded on each send tap in onClick before any sender runs; postAdviseAction reads its uid,
     * so it must not be called before onClick has set this field.
     */
    private MemberData.MemberBean memberData;
    private RecyclerView attachRecycler;
    private AttachAdapter attachAdapter;
    /**
     * Shared by reference with the adapter and with the advise sender; in advise mode index 0
     * holds a fixed entry added in onCreate, and picked images are appended after it.
     */
    private final List<AttachData.DataBean> attachDataList = new ArrayList<>();
    /**
     * Registered only when mode is non-null, so attachLaunchAction relies on onCreate having taken
     * that path.
     */
    private ActivityResultLauncher<Intent> attachLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_forum);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.appBackground)
                .navigationBarColor(R.color.appBackground)
                .init();

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setBackground(R.color.appBackground);
        toolbar.setTitleBold();
        toolbar.setTitle("意见反馈");

        mode = getIntent().getStringExtra("mode");
        if(mode != null) {

            TextView replyTitle = (TextView)findViewById(R.id.replyTitle);

            title = (EditText) findViewById(R.id.title);
            text = (EditText) findViewById(R.id.text);

            fid = getIntent().getStringExtra("fid");
            tid = getIntent().getStringExtra("tid");
            titleStr = getIntent().getStringExtra("title");

            TextView sendBtn = (TextView)findViewById(R.id.sendBtn);
            // The listener is attached before the switch, so any non-null mode gets a clickable
            // button, including values not matched below; onClick does nothing for those.
            sendBtn.setOnClickListener(this);

            // No default branch: an unknown mode keeps the layout's own title field, hints and
            // labels.
            switch (mode) {
                case "forum":
                    toolbar.setTitle(titleStr);
                    title.setVisibility(View.VISIBLE);
                    break;
                case "rePost":
                    toolbar.setTitle("发表评论");
                    replyTitle.setText("RE: " + titleStr);
                    break;
                case "advise":
                    title.setVisibility(View.GONE);
                    text.setHint("详细描述问题，有机会获得现金奖励哦（必填）");

                    // This entry carries only a path and no image URI; it takes index 0 so
                    // postAdviseAction can skip it when collecting image paths.
                    AttachData.DataBean attachData = new AttachData.DataBean();
                    attachData.setPath("http://task.sample-host.example/");
                    attachDataList.add(attachData);

                    break;
                case "reply":
                    toolbar.setTitle("回复评论");
                    // The grey text shown here is the same titleStr that postForumAction wraps in
                    // a quote block when the reply is sent.
                    replyTitle.setText(Html.fromHtml("<font color='#999999'>" + titleStr + "</font>"));
                    break;
                case "group": // 创建(修改)群组
                    title.setVisibility(View.VISIBLE);
                    title.setHint("群名称");
                    text.setHint("群介绍");
                    teamId = getIntent().getStringExtra("teamId");
                    if (teamId != null) { // 修改：只显示群资料
                        toolbar.setTitle("修改群资料");
                        replyTitle.setVisibility(View.GONE);
                        title.setText(titleStr);
                        text.setText(getIntent().getStringExtra("intro"));
                        sendBtn.setText("确认修改");
                    } else { // 创建
                        toolbar.setTitle("创 建 群");
                        replyTitle.setText(Html.fromHtml("群创建后7天内拉满50人进群，即可永久拥有。<br><br>否则可能会被系统回收！"));
                        sendBtn.setText("确认创建");
                    }
                    break;
            }

            attachRecycler = (RecyclerView) findViewById(R.id.attachRecycler);
            attachRecycler.setLayoutManager(new LinearLayoutManager(PostForumActivity.this, LinearLayoutManager.HORIZONTAL, false));
            // Runs after the switch so the advise entry added above is already in the list when
            // the adapter is first created.
            setAttachAdapter();

            // Registered inside onCreate because the Activity Result API requires registration
            // before the activity reaches the started state.
            attachLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>()
                    {
                        @Override
                        public void onActivityResult(ActivityResult result)
                        {

                            int resultCode = result.getResultCode();
                            Intent data = result.getData();

                            if(resultCode == RESULT_OK && data != null) {
                                String imageUri = data.getStringExtra("imageUrl");
                                String imageOss = data.getStringExtra("imageOss");

                                // A missing upload path counts as failure even if a local URI came
                                // back, because the path is what gets sent; nothing is added in
                                // that case.
                                if(imageOss == null || imageOss.isEmpty()) {
                                    Toast.makeText(PostForumActivity.this, "图片选取失败!", Toast.LENGTH_SHORT).show();
                                } else {
                                    AttachData.DataBean attachData = new AttachData.DataBean();
                                    attachData.setImageUri(imageUri);
                                    attachData.setPath(imageOss);
                                    attachDataList.add(attachData);
                                    // The adapter already exists here, so this only pushes the
                                    // grown list to it.
                                    setAttachAdapter();
                                }

                            }

                        }
                    });

        } else {
            Toast.makeText(PostForumActivity.this, "发布模式错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the adapter on the first call and afterwards just hands it the list again;
     * attachRecycler must already be bound, which onCreate does before the first call.
     */
    private void setAttachAdapter() {
        if(attachAdapter == null) {
            attachAdapter = new AttachAdapter(PostForumActivity.this, attachDataList, "forum");
            attachRecycler.setAdapter(attachAdapter);
        } else {
            attachAdapter.updateRecycler(attachDataList);
        }
    }

    /**
     * Builds the form for the thread endpoint: fid always, then subject and message for a new
     * thread, or tid and message for replies. Example: mode reply with titleStr Hi adds
     * noticetrimstr [quote][color=#999999]Hi[/color][/quote].
     */
    private void postForumAction() {

        Map<String, String> params = new HashMap<>();

        params.put("fid", fid);

        String api;
        switch (mode) {
            // Forum mode lands in default, since onClick sends advise and group taps to other
            // methods.
            default:
                api = "http://www.sample-host.example/api/mobile/index.php?version=4&module=newthread&mobile=2";
                params.put("subject", this.title.getText().toString());
                params.put("message", this.text.getText().toString());
                break;
            case "rePost":
                api = "http://www.sample-host.example/api/mobile/index.php?version=4&module=sendreply&mobile=2";
                params.put("tid", tid);
                params.put("message", this.text.getText().toString());
                break;
            case "reply":
                api = "http://www.sample-host.example/api/mobile/index.php?version=4&module=sendreply&mobile=2";
                params.put("tid", tid);
                params.put("message", this.text.getText().toString());
                params.put("noticetrimstr", "[quote][color=#999999]" + this.titleStr + "[/color][/quote]");
                break;
        }

        NetUtils.post(api, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String tag) {

            }

            @Override
            public void onSuccess(String string) {
                Log.d("tips", "PostForumActivity: js" + string);
                // The reply's message value decides the outcome; a null parse result shows nothing
                // and leaves the screen open.
                ViewThreadData viewThreadData = JSON.parseObject(string, ViewThreadData.class);

                if(viewThreadData != null) {

                    switch (viewThreadData.getMessage().getMessageval()) {
                        case "post_newthread_succeed":
                        case "post_reply_succeed":

                            Dialog.toast(PostForumActivity.this, "发布成功");
                            // RESULT_OK tells the caller a post went through; the moderated case
                            // below finishes without it, so the caller gets the default cancelled
                            // result.
                            setResult(RESULT_OK);
                            finish();

                            break;
                        case "credits_policy_lowerlimit_fid":
                            Dialog.toast(PostForumActivity.this, "账户余额不足，请先充值！");
                            // The composer is not finished, so the typed text is still there when
                            // the user returns from the assets screen.
                            Intent intent = new Intent(PostForumActivity.this, AssetsActivity.class);
                            startActivity(intent);
                            break;
                        case "post_newthread_mod_succeed":
                            Dialog.toast(PostForumActivity.this, "发布成功，等待管理审核！");
                            finish();
                            break;
                        default:
                            // Any other outcome shows the server's own message text.
                            Dialog.toast(PostForumActivity.this, viewThreadData.getMessage().getMessagestr());
                            break;
                    }
                }

            }

            @Override
            public void onFailure(int code) {
                // Transport failures show an error by status code and leave the screen open for a
                // retry.
                NetError.showError(PostForumActivity.this, code);
            }

        });
    }

    /**
     * Validates only the body, then collects uploaded image paths and posts a feedback report with
     * the member's uid. Example: with the fixed entry plus two picked images, imgs becomes a
     * two-element JSON array of those two paths.
     */
    private void postAdviseAction() {
        // Clears an old error first so a body that is now filled is not still flagged.
        text.setError(null);

        if(TextUtils.isEmpty(text.getText().toString())){
            text.setError("内容不能为空");
            text.requestFocus();
        } else {

            List<String> imgs = new ArrayList<>();

            // the first entry is the placeholder added in advise mode
            for(int i = 0; i<attachDataList.size(); i++) {
                if(i > 0) {
                    imgs.add(attachDataList.get(i).getPath());
                }
            }

            Map<String, String> params = new HashMap<>();

            params.put("report_type_id", "3");
            params.put("uid", memberData.getUid());
            params.put("title", "意见反馈，用户:" + memberData.getUid());
            params.put("remark", text.getText().toString());
            params.put("imgs", JSON.toJSONString(imgs));

            // Function.setTaskSign transforms the params before posting; this endpoint replies
            // with a code and msg object rather than the forum's message value.
            NetUtils.post("http://api.report-host.example/api/report/add", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String tag) {

                }

                @Override
                public void onSuccess(String string) {
                    MsgResult msgResult = JSON.parseObject(string, MsgResult.class);

                    // Only code 200 counts as success; any other code is shown together with the
                    // server's msg.
                    if(msgResult.getCode() == 200) {
                        Dialog.toast(PostForumActivity.this, "反馈成功");
                        finish();
                    } else {
                        NetError.showError(PostForumActivity.this, msgResult.getCode(), msgResult.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(PostForumActivity.this, code);
                }
            });
        }
    }

    /**
     * Title is checked after text, so when both are empty both get errors but focus lands on the
     * title; only when both are filled does postForumAction run.
     */
    private void attemptPostForum() {

        text.setError(null);
        title.setError(null);

        boolean cancel = false;
        View focusView = null;

        if(TextUtils.isEmpty(text.getText().toString())) {
            text.setError("内容不能为空");
            focusView = text;
            cancel = true;
        }

        if(TextUtils.isEmpty(title.getText().toString())) {
            title.setError("标题不能为空");
            focusView = title;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            postForumAction();
        }
    }

    /**
     * Group mode: both fields are checked like attemptPostForum; only creating (no teamId) sends.
     */
    private void attemptCreateGroup() {
        title.setError(null);
        text.setError(null);

        // A non-null focusView doubles as the failure flag, and title again wins focus when both
        // fields are empty.
        View focusView = null;
        if (TextUtils.isEmpty(text.getText().toString())) {
            text.setError("群介绍不能为空");
            focusView = text;
        }
        if (TextUtils.isEmpty(title.getText().toString())) {
            title.setError("群名称不能为空");
            focusView = title;
        }

        if (focusView != null) {
            focusView.requestFocus();
        } else if (teamId == null) {
            createGroupAction();
        }
    }

    /**
     * Sends action create with the group name and intro; the reply is a flat object with
     * messageval and messagestr.
     */
    private void createGroupAction() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "create");
        params.put("tname", title.getText().toString());
        params.put("intro", text.getText().toString());

        NetUtils.post("http://forum.example/plugin.php?id=yz_base:apigroup&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String tag) {

            }

            @Override
            public void onSuccess(String string) {
                MessageEntity data = JSON.parseObject(string, MessageEntity.class);
                if (data != null) {
                    // A login value sends the user to sign in instead of showing an error.
                    if (data.getMessageval().equals("login")) {
                        Jump.login(PostForumActivity.this);
                    } else if (data.getMessageval().equals("success")) {
                        // 成功时 messagestr 是附加信息（多为空），提示用本页的话
                        Dialog.toast(PostForumActivity.this, "创建成功！");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Dialog.toast(PostForumActivity.this, data.getMessagestr());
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
     * Opens the image picker in attach mode; the picked image comes back through the callback
     * registered in onCreate.
     */
    public void attachLaunchAction() {
        Intent intent = new Intent(PostForumActivity.this, ImageSelectActivity.class);
        intent.putExtra("mode", "attach");
        attachLauncher.launch(intent);
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.sendBtn) {
            // Read fresh on every tap, so a login done after the screen opened is picked up; a
            // missing member or token sends the user to log in instead.
            memberData = Function.getMemberData(PostForumActivity.this);
            if(memberData != null && memberData.getToken() != null) {

                if (mode.equals("advise")) {
                    postAdviseAction();
                } else if (mode.equals("group")) {
                    attemptCreateGroup();
                } else if (mode.equals("forum")) {
                    // Forum mode needs fid and runs field validation; rePost and reply need fid
                    // and tid but skip validation, so they post even an empty message.
                    if(fid != null) {
                        attemptPostForum();
                    } else {
                        Toast.makeText(this, "版块不存在", Toast.LENGTH_SHORT).show();
                    }
                } else if (mode.equals("rePost") || mode.equals("reply")) {

                    if(fid != null && tid != null) {
                        postForumAction();
                    } else {
                        Toast.makeText(this, "版块或帖子不存在", Toast.LENGTH_SHORT).show();
                    }

                }


            } else {
                Jump.login(PostForumActivity.this);
            }
        }
    }

}
