/*
 * Shows one or more task submissions in a ViewPager and lets the reviewer approve or reject the
 * one on screen. Records come either from a single JSON extra or from a POST that returns a list.
 * The shared index currentPosition is updated by swipes and by the arrow buttons, and the dialogs
 * and auditAction use it to pick the record. Approving goes through the success dialog; rejecting
 * goes through the failure dialog, which needs a reason and an image picked via
 * ImageSelectActivity and returned in onActivityResult. auditAction posts the verdict, then
 * updates the buttons, the stored status and the activity result.
 */
package com.telsalia.bull.activity.taskmanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.adapter.TaskAuditAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.union.TaskStepData;
import com.telsalia.bull.view.CommonToolbar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskAuditActivity extends AppCompatActivity implements View.OnClickListener {

    private String auditMode; //审核模式
    private ViewPager auditPager; //  页卡布局
    /**
     * Kept equal to the pager's item by onPageSelected and the arrow clicks, and every indexed
     * read of taskAuditData uses it.
     */
    private int currentPosition = 0; // 现在的位置
    private TaskAuditAdapter auditAdapter; // 滑动适配器
    private RelativeLayout leftAndRight; // 左右按钮布局
    /**
     * Null until data arrives; it holds one record in the JSON-extra path and the server's list in
     * the request path.
     */
    private List<TaskRewardData> taskAuditData; // 任务数据
    /**
     * Local image picked as rejection proof. showFailureDialog resets it to an empty Uri on each
     * opening, and a non-empty value by itself lets a rejection be submitted.
     */
    private Uri imageUri;
    /**
     * Server path or URL of the picked image as returned by ImageSelectActivity. It is sent as the
     * pic field of a rejection only when non-null, and reset to null each time the failure dialog
     * opens.
     */
    private String imageOss;
    private AlertDialog successDialog; // 审核成功对话框
    private AlertDialog failureDialog; // 审核失败对话框
    private View successView; // 审核成功布局
    private View failureView; // 审核失败布局
    private TextView auditYes; // 审核通过
    private TextView auditNo; //审核不通过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_audit);
        //设置系统状态栏颜色
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar mToolbar = (CommonToolbar) findViewById(R.id.toolbar);
        mToolbar.setFitsWindows(true);
        mToolbar.setStyle("white", "");
        mToolbar.setTitle("任务审核");
        ImageView toLeft = (ImageView) findViewById(R.id.toLeft);
        ImageView toRight = (ImageView) findViewById(R.id.toRight);
        leftAndRight = (RelativeLayout) findViewById(R.id.leftAndRight);
        //页卡滑动控制
        auditPager = (ViewPager) findViewById(R.id.auditPager);
        auditYes = (TextView) findViewById(R.id.auditYes);
        auditNo = (TextView) findViewById(R.id.auditNo);
        //滑动监听
        auditPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Kept in step with the visible page so that later dialogs and posts act on this
                // record; each page change also refreshes the buttons from that record's status.
                currentPosition = i;
                String status = taskAuditData.get(i).getStatus();
                setButtonStatus(status);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        toLeft.setOnClickListener(this);
        toRight.setOnClickListener(this);
        auditYes.setOnClickListener(this);
        auditNo.setOnClickListener(this);
        // A missing mode defaults to "audit", which getAuditData also sends as the mode field;
        // "only" hides the audit button box so the records can only be browsed.
        auditMode = getIntent().getStringExtra("mode");
        if (auditMode == null) {
            auditMode = "audit";
        } else if (auditMode.equals("only")) { // 预览模式
            LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.auditBox);
            bottomLayout.setVisibility(View.GONE);
        }
        // A caller that passes a full record as JSON skips the network request; the left and right
        // arrow layout is never made visible in this path, since only one record is shown.
        String taskDataJson = getIntent().getStringExtra("taskDataJson");
        if (taskDataJson != null) {
            taskAuditData = new ArrayList<>();
            taskAuditData.add(JSON.parseObject(taskDataJson, TaskRewardData.class));
            if (auditAdapter == null) {
                // A record without steps gets one placeholder picture step carrying a notice and a
                // fallback image path, so the adapter always receives a non-null step list.
                if (taskAuditData.get(0).getStep() == null) { // 任务步骤数据异常，暂无图片处理方案
                    List<TaskStepData> stepData = new ArrayList<>();
                    TaskStepData data = new TaskStepData();
                    data.setStep("0");
                    data.setStepType("collectPic");
                    data.setTitle("提交异常，内容无法展示。\n审核失败后联系对方重新提交。\n多为提交内容包含特殊字符，图标导致。");
                    data.setCollectPic("source/plugin/yz_base/images/no_image.png");
                    stepData.add(data);
                    taskAuditData.get(0).setStep(stepData);
                }
                auditAdapter = new TaskAuditAdapter(TaskAuditActivity.this, taskAuditData);
                auditPager.setAdapter(auditAdapter);
            }
            // Buttons are set directly here because ViewPager does not call onPageSelected for the
            // initial page after setAdapter.
            setButtonStatus(taskAuditData.get(0).getStatus());
        } else {
            // Without taskDataJson a tid extra is required; when tid is missing only a toast is
            // shown and the pager stays empty.
            String Tid = getIntent().getStringExtra("tid");
            if (Tid == null) {
                Toast.makeText(this, "任务ID不存在！", Toast.LENGTH_SHORT).show();
            } else {
                // 请求任务数据
                getAuditData(Tid);
            }
        }
    }

    /**
     * 控制按钮的状态
     */
    private void setButtonStatus(String status) {
        // Maps the record's status code to the bottom buttons. Only "3" leaves both buttons
        // enabled for a verdict. "0" shows a disabled approved label, "-1" and "1" a disabled
        // failed label, "2" a timed-out label, and "4" a signed-up-awaiting-submission label. Any
        // other code leaves the buttons as they were.
        switch (status) {
            case "0":
                auditYes.setText("已审核为通过！");
                auditYes.setVisibility(View.VISIBLE);
                auditYes.setEnabled(false);
                auditNo.setVisibility(View.GONE);
                break;
            case "-1":
            case "1":
                auditNo.setText("已审核为失败！");
                auditNo.setVisibility(View.VISIBLE);
                auditNo.setEnabled(false);
                auditYes.setVisibility(View.GONE);
                break;
            case "2":
                auditNo.setText("超时未提交！");
                auditNo.setVisibility(View.VISIBLE);
                auditNo.setEnabled(false);
                auditYes.setVisibility(View.GONE);
                break;
            case "3":
                auditYes.setText("审核通过");
                auditYes.setVisibility(View.VISIBLE);
                auditYes.setEnabled(true);
                auditNo.setText("审核失败");
                auditNo.setVisibility(View.VISIBLE);
                auditNo.setEnabled(true);
                break;
            case "4":
                auditNo.setText("已报名，等待提交！");
                auditNo.setVisibility(View.VISIBLE);
                auditNo.setEnabled(false);
                auditYes.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Posts mode and tid (tid is also in the query string) and expects a JSON array of records in
     * the reply.
     */
    private void getAuditData(String Tid) {
        FormBody body = new FormBody.Builder()
                .add("mode", auditMode)
                .add("tid", Tid)
                .build();
        Request request = new Request.Builder()
                .url("http://server.example/plugin.php?id=yz_task:index&ac=audits&mobile=2&tid=" + Tid)
                .post(body)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskAuditActivity.this, "网络请求失败！",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String body) throws IOException {
                taskAuditData = JSON.parseArray(body, TaskRewardData.class);
                // When parsing yields null or an empty list, only a toast is shown; the approve
                // and reject clicks check for this state before opening a dialog.
                if (taskAuditData == null || taskAuditData.isEmpty()) {
                    Toast.makeText(TaskAuditActivity.this, "暂无审核！", Toast.LENGTH_SHORT).show();
                } else {
                    // The adapter is created once. Only in this path do the arrows become visible,
                    // and the first record's status sets the buttons.
                    if (auditAdapter == null) {
                        //滑动适配器
                        auditAdapter = new TaskAuditAdapter(TaskAuditActivity.this, taskAuditData);
                        auditPager.setAdapter(auditAdapter);
                        leftAndRight.setVisibility(View.VISIBLE);
                        setButtonStatus(taskAuditData.get(0).getStatus());
                    }
                }
            }
        });
    }

    /**
     * The dialog and its listeners are built on first use and then reused; only the reward text is
     * refreshed on each opening, from the record at currentPosition.
     */
    private void showSuccessDialog() {
        if (successDialog == null) {
            successView = View.inflate(TaskAuditActivity.this, R.layout.dialog_task_manage, null);
            TextView negativeButton = (TextView) successView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) successView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    successDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the approval with an empty reason; the dialog stays open until a
                    // successful reply in auditAction dismisses it.
                    auditAction("TYPE_YES", "");
                }
            });
            TextView dialogTitle = (TextView) successView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("审核通过");
            EditText auditReason = (EditText) successView.findViewById(R.id.auditReason);
            auditReason.setVisibility(View.GONE);
            // Not cancelable, so it closes only through the negative button or a successful post.
            successDialog = new AlertDialog.Builder(this).setView(successView)
                    .setCancelable(false)
                    .create();
        }
        TextView auditTips = (TextView) successView.findViewById(R.id.auditTips);
        auditTips.setText("发放赏金：" + taskAuditData.get(currentPosition).getReward() + " 元");
        successDialog.show();
    }

    /**
     * Built once like the success dialog, but each opening clears the previously picked image and
     * hides the preview, so proof from an earlier opening is not carried over.
     */
    private void showFailureDialog() {
        if (failureDialog == null) {
            failureView = View.inflate(TaskAuditActivity.this, R.layout.dialog_task_audit_failed, null);
            TextView negativeButton = (TextView) failureView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) failureView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    failureDialog.dismiss();
                }
            });
            final EditText auditReason = (EditText) failureView.findViewById(R.id.auditReason);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the previous error so a corrected field does not keep the old
                    // warning.
                    auditReason.setError(null);
                    // Checks run in order: a non-empty reason first, then an image. A non-empty
                    // imageUri is enough; otherwise imageOss must be non-empty. Example: with a
                    // reason filled, no local pick and imageOss "x.jpg", the rejection is sent;
                    // with imageOss null, the centered toast is shown instead.
                    if (auditReason.getText().toString().isEmpty()) {
                        auditReason.setError("失败理由不能为空");
                        auditReason.requestFocus();
                    } else if (imageUri == null || imageUri.toString().isEmpty()) {

                        if (imageOss == null || imageOss.isEmpty()) {
                            Toast toast = Toast.makeText(TaskAuditActivity.this, "后台数据，图片不能为空", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            auditAction("TYPE_NO", auditReason.getText().toString());
                        }
                    } else {
                        auditAction("TYPE_NO", auditReason.getText().toString());
                    }
                }
            });
            LinearLayout selectImage = (LinearLayout) failureView.findViewById(R.id.selectImage);
            selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TaskAuditActivity.this, ImageSelectActivity.class);
                    intent.putExtra("mode", "report");
                    // Request code 0 is the one onActivityResult checks for.
                    startActivityForResult(intent, 0);
                }
            });
            failureDialog = new AlertDialog.Builder(this).setView(failureView)
                    .setCancelable(false)
                    .create();
        }
        // Uri.parse("") gives a Uri whose string is empty, which the positive button treats the
        // same as no image.
        imageUri = Uri.parse("");
        imageOss = null;
        ImageView showPic = (ImageView) failureView.findViewById(R.id.showPic);
        showPic.setVisibility(View.GONE);
        failureDialog.show();
    }

    /**
     * Posts the verdict for the record at currentPosition, identified by its lid in the query
     * string.
     */
    private void auditAction(String action, String reason) {
        final String auditType = action;
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("auditType", action);
        builder.add("reason", reason);
        // The pic field is added only for rejections, and only when ImageSelectActivity returned
        // an imageOss.
        if (action.equals("TYPE_NO") && imageOss != null) {
            builder.add("pic", imageOss); // oss
        }
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .url("http://server.example/plugin.php?id=yz_task:manage&ac=audit&mobile=2&lid=" + taskAuditData.get(currentPosition).getLid())
                .post(body)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskAuditActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String body) throws IOException {
                // messageval decides the outcome. "login" sends the user to sign in with no toast,
                // "success" records the verdict, and any other value only shows messagestr.
                MessageEntity messageEntity = JSON.parseObject(body, MessageEntity.class);
                if (messageEntity.getMessageval().equals("login")) {
                    Jump.login(TaskAuditActivity.this);
                } else {
                    if (messageEntity.getMessageval().equals("success")) {
                        // The intent only serves as result data carrying the new status; it is not
                        // started here.
                        Intent intent = new Intent(TaskAuditActivity.this, TaskAuditLogActivity.class);
                        if (auditType.equals("TYPE_YES")) {
                            auditYes.setText("已审核为通过！");
                            auditYes.setEnabled(false);
                            auditNo.setVisibility(View.GONE);
                            // The status is also written into the list so that swiping away and
                            // back shows the verdict through setButtonStatus; currentPosition is
                            // read when the reply arrives.
                            taskAuditData.get(currentPosition).setStatus("0");
                            successDialog.dismiss();
                            intent.putExtra("status", "0");
                        } else {
                            auditNo.setText("已审核为失败！");
                            auditNo.setEnabled(false);
                            auditYes.setVisibility(View.GONE);
                            taskAuditData.get(currentPosition).setStatus("1");
                            failureDialog.dismiss();
                            intent.putExtra("status", "1");
                        }
                        // Returns RESULT_OK with status "0" or "1" to whichever activity launched
                        // this screen.
                        setResult(RESULT_OK, intent);
                    }
                    Toast.makeText(TaskAuditActivity.this, messageEntity.getMessagestr(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Arrow clicks change currentPosition before moving the pager, and onPageSelected then
        // sets the same value again.
        switch (view.getId()) {
            case R.id.toLeft:
                if (currentPosition > 0) {
                    auditPager.setCurrentItem(--currentPosition);
                } else {
                    Toast.makeText(this, "已到第一条", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.toRight:
                // Example: with 3 records at index 2, the check 2 < 2 fails and the last-item
                // toast is shown.
                if (currentPosition < taskAuditData.size() - 1) {
                    auditPager.setCurrentItem(++currentPosition);
                } else {
                    Toast.makeText(this, "已到最后一条", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.auditNo:
                // Guards against a request that returned nothing or has not yet finished.
                if (taskAuditData == null || taskAuditData.isEmpty()) {
                    Toast.makeText(this, "暂无任务审核！", Toast.LENGTH_SHORT).show();
                } else {
                    showFailureDialog();
                }
                break;
            case R.id.auditYes:
                if (taskAuditData == null || taskAuditData.isEmpty()) {
                    Toast.makeText(this, "暂无任务审核！", Toast.LENGTH_SHORT).show();
                } else {
                    showSuccessDialog();
                }
                break;
        }
    }

    /**
     * @param requestCode 请求的识别码
     * @param resultCode  返回的识别码
     * @param data        返回的intent 数据
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //获取选图结果
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            //在失败布局中找到展示图片的空间
            ImageView showPic = (ImageView) failureView.findViewById(R.id.showPic);
            // Both extras are read, and imageOss is kept even when imageUrl drives the preview.
            imageOss = data.getStringExtra("imageOss");
            String imageUrl = data.getStringExtra("imageUrl");
            // A local imageUrl takes precedence. It sets imageUri, which by itself lets the
            // rejection pass validation, and the image is decoded through the content resolver.
            if (imageUrl != null && !imageUrl.isEmpty()) {  //判断图片的状态，如果不为空则显示图片
                imageUri = Uri.parse(imageUrl);
                Bitmap image = null;
                // try-with-resources closes the stream; a null bitmap means the content could not
                // be decoded, and the preview then stays hidden.
                try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                    image = BitmapFactory.decodeStream(in);
                    if (image == null) {
                        Toast.makeText(TaskAuditActivity.this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                    } else {
                        showPic.setVisibility(View.VISIBLE);  //展示控件可见
                        //设置获取的图片到控件
                        showPic.setImageBitmap(image);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (imageOss != null && !imageOss.isEmpty()) { //判断图片的状态，如果不为空则显示图片
                showPic.setVisibility(View.VISIBLE);  //展示控件可见
                // Without a local image, the server image is shown: URLs starting with http load
                // as they are, and anything else is treated as a path relative to the server root.
                if (imageOss.startsWith("http")) { //显示网络请求图片
                    Picasso.with(TaskAuditActivity.this).load(imageOss).into(showPic);
                } else { //相对路径，拼接服务器地址
                    Picasso.with(TaskAuditActivity.this).load("http://server.example/" + imageOss).into(showPic);
                }
            } else {
                // Neither extra holds a value, so the rejection still lacks proof unless an
                // earlier pick in this dialog set imageUri.
                Toast.makeText(TaskAuditActivity.this, "图片选取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
