/*
 * Lets the user edit the step list of an existing task, then posts the changed steps back to the
 * server as a form. onCreate parses the task from the "taskDataJson" intent extra and shows its
 * steps in a list. The add button opens a popup of step types. A type or a tapped row opens one
 * reusable dialog, and addStep writes the result into the task's step list and refreshes the
 * adapter. Picking an image goes through ImageSelectActivity and back into onActivityResult, which
 * sets imageUri, imageOss and cropPictureTimes for addStep to read. stepEditAction checks the
 * required step types and sends everything in a single POST.
 */
package com.telsalia.bull.activity.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.adapter.TaskStepAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.union.TaskStepData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * One shared click listener for the add, demo and post buttons and for the six rows of the
 * step-type popup. onClick tells them apart by view id.
 */
public class EditTaskStepActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The adapter is built once in onCreate; later changes reach it through updateAdapter in
     * addStep.
     */
    private TaskStepAdapter stepAdapter;
    /**
     * The popup and the dialog are both created on first use and then reused. The dialog's views
     * are cached in the UI fields below.
     */
    private PopupWindow selectStepWindow;
    private AlertDialog addStepDialog;

    /**
     * Steps read by the dialog when filling edit mode and when handling row clicks. It is assigned
     * from taskData.getStep() in onCreate.
     */
    private List<TaskStepData> mapList = new ArrayList<>();
    /**
     * Stays null when the intent carries no "taskDataJson" extra; in that case onCreate wires up
     * no list or buttons.
     */
    private TaskRewardData taskData;
    /**
     * Type of the step in the open dialog. onClick sets it for new steps and showAddDialog sets it
     * from the row when editing. addStep reads this field, not the dialog's parameter.
     */
    private String stepType;
    /**
     * Local image chosen in the current dialog session, or an empty Uri after showAddDialog resets
     * it.
     */
    private Uri imageUri;
    private int step = 0; //已添加或修改步骤的次数
    private int cropPictureTimes = 0; //最近一次选取图片时的 step + 1
    /**
     * Server-side image path or URL returned by ImageSelectActivity; it becomes the step's pic
     * value.
     */
    private String imageOss;

    //UI组件
    private TextView stepName;
    private LinearLayout stepUrl;
    private TextView urlTips;
    private EditText setUrl;
    private LinearLayout stepPic;
    private TextView picTips;
    private View selectImage; // 布局与新版发布步骤共用：selectImage 为 TextView
    private ImageView showPic;
    private TextView positiveBtn;
    private EditText setTitle;
    private TextView titleTips;
    private TextView btnPost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task_step);

        //设置全屏状态栏
        Function.setStatusBarColor(this, "FULLSCREEN");

        //设置toolbar
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("修改任务");
        // Captured once at creation. If it is null, the menu only shows a loading toast instead of
        // opening a page.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");
        toolbar.setMenuIcon(0, menuList);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                if (commonData != null) {
                    String ruleAddress;
                    switch (position) {
                        case 0:
                            ruleAddress = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            ruleAddress = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 2:
                            ruleAddress = commonData.getRuleUrl().getRuleCredit();
                            break;
                        default:
                            ruleAddress = "";
                    }
                    Intent intent = new Intent(EditTaskStepActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", menuList.get(position));
                    // The rule path from CommonData is appended to the fixed host. The default
                    // branch gives an empty path, which opens the host root.
                    intent.putExtra("browserAddress", "http://app.example/" + ruleAddress);
                    startActivity(intent);
                } else {
                    Toast.makeText(EditTaskStepActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //获取上一界面传递过来的任务数据
        String taskJson = getIntent().getStringExtra("taskDataJson");
        if (taskJson != null) {
            // Parsed with fastjson into TaskRewardData. A missing extra leaves taskData null and
            // skips everything below.
            taskData = JSON.parseObject(taskJson, TaskRewardData.class);
        }

        if (taskData != null) {
            mapList = taskData.getStep();

            //创建任务步骤List
            ListView listView = (ListView) findViewById(R.id.stepList);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tapped row opens the dialog in edit mode with that row's type and index,
                    // so addStep later changes the step at that index instead of appending.
                    showAddDialog(mapList.get(position).getStepType(), true, position);
                }
            });
            if (stepAdapter == null) {
                // The adapter gets the task's step list. Adds and edits are pushed to it with
                // updateAdapter rather than by rebuilding it.
                stepAdapter = new TaskStepAdapter(this, taskData.getStep());
                listView.setAdapter(stepAdapter);
            }

            //设置按钮监听
            LinearLayout addStep = (LinearLayout) findViewById(R.id.addStep);
            TextView btnDemo = (TextView) findViewById(R.id.btnDemo);
            addStep.setOnClickListener(this);
            btnDemo.setOnClickListener(this);

            //发布任务按钮
            btnPost = (TextView) findViewById(R.id.btnPost);
            btnPost.setOnClickListener(this);
        }
    }


    //滑出步骤选择窗口
    private void showSelectWindow(View view) {
        // Built only the first time. The popup is focusable (last constructor argument true), so
        // touching outside dismisses it.
        if (selectStepWindow == null) {
            View popupView = View.inflate(EditTaskStepActivity.this, R.layout.popup_task_step_select, null);
            LinearLayout addSetUrl = (LinearLayout) popupView.findViewById(R.id.addSetUrl);
            LinearLayout addCopyData = (LinearLayout) popupView.findViewById(R.id.addCopyData);
            LinearLayout addSetPic = (LinearLayout) popupView.findViewById(R.id.addSetPic);
            LinearLayout addSetCode = (LinearLayout) popupView.findViewById(R.id.addSetCode);
            LinearLayout addCollectPic = (LinearLayout) popupView.findViewById(R.id.addCollectPic);
            LinearLayout addCollectInfo = (LinearLayout) popupView.findViewById(R.id.addCollectInfo);
            addSetUrl.setOnClickListener(this);
            addCopyData.setOnClickListener(this);
            addSetPic.setOnClickListener(this);
            addSetCode.setOnClickListener(this);
            addCollectPic.setOnClickListener(this);
            addCollectInfo.setOnClickListener(this);

            selectStepWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // Acts as a toggle. It is shown under the anchor, raised by 10 dp so it overlaps the
        // button slightly.
        if (selectStepWindow.isShowing()) {
            selectStepWindow.dismiss();
        } else {
            int offy = Function.dpToPx(this, 10);
            selectStepWindow.showAsDropDown(view, 0, -offy);
        }
    }


    //滑出步骤添加对话框
    private void showAddDialog(final String stepType, final boolean isEdit, final int position) {
        // The dialog is not cancelable, so it closes only through the negative button or a
        // successful addStep.
        if (addStepDialog == null) {
            View dialogView = View.inflate(EditTaskStepActivity.this, R.layout.dialog_task_step_add, null);
            addStepDialog = new AlertDialog.Builder(EditTaskStepActivity.this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();

            stepName = (TextView) dialogView.findViewById(R.id.stepName);
            titleTips = (TextView) dialogView.findViewById(R.id.titleTips);
            setTitle = (EditText) dialogView.findViewById(R.id.setTitle);
            stepUrl = (LinearLayout) dialogView.findViewById(R.id.stepUrl);
            urlTips = (TextView) dialogView.findViewById(R.id.urlTips);
            setUrl = (EditText) dialogView.findViewById(R.id.setUrl);
            stepPic = (LinearLayout) dialogView.findViewById(R.id.stepPic);
            picTips = (TextView) dialogView.findViewById(R.id.picTips);
            selectImage = dialogView.findViewById(R.id.selectImage);
            showPic = (ImageView) dialogView.findViewById(R.id.showPic);
            positiveBtn = (TextView) dialogView.findViewById(R.id.positiveButton);

            TextView negativeBtn = (TextView) dialogView.findViewById(R.id.negativeButton);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addStepDialog.dismiss();
                }
            });
        }

        //上传/选择图片选择
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditTaskStepActivity.this, ImageSelectActivity.class);
                intent.putExtra("mode", "bull");
                intent.putExtra("step", step);
                startActivityForResult(intent, 0);
            }
        });

        //添加按钮点击
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStep(EditTaskStepActivity.this.stepType, isEdit, position);
            }
        });

        //不同类型除去不同的控件
        stepUrl.setVisibility(View.GONE);
        stepPic.setVisibility(View.GONE);
        switch (stepType) {
            case "setUrl":
                stepName.setText("输入网址");
                titleTips.setText("步骤说明：");
                setTitle.setHint("适用于需要点击链接，访问网页的操作。输入内容，提示打开网址相关操作注意事项！");
                urlTips.setText("填写网址：");
                setUrl.setHint("链接");
                stepUrl.setVisibility(View.VISIBLE);
                break;
            case "copyData":
                stepName.setText("复制数据");
                titleTips.setText("步骤说明：");
                setTitle.setHint("适用于需要复制数据，如填写邀请码。输入内容，提示会员复制数据，方便填写！");
                urlTips.setText("填写数据：");
                setUrl.setHint("如邀请码，钱包地址之类");
                stepUrl.setVisibility(View.VISIBLE);
                break;
            case "setPic":
                stepName.setText("图文说明");
                titleTips.setText("步骤说明：");
                setTitle.setHint("适用于需要图片说明，引导悬赏人的操作。输入内容，详细说明需要注意哪些事项等!");
                picTips.setText("图片说明：");
                stepPic.setVisibility(View.VISIBLE);
                break;
            case "setCode":
                stepName.setText("传二维码");
                titleTips.setText("步骤说明：");
                setTitle.setHint("适用于需要扫描二维码的操作。输入内容，详细说明需要用什么设备，如何扫描等。并且上传二维码！");
                picTips.setText("二维码图：");
                stepPic.setVisibility(View.VISIBLE);
                break;
            case "collectPic":
                stepName.setText("收集截图");
                titleTips.setText("步骤说明：");
                setTitle.setHint("适用于收集截图结果。输入内容，详细说明需要截取哪个界面，符合什么要求等。并且上传图片演示！");
                picTips.setText("图片示例：");
                stepPic.setVisibility(View.VISIBLE);
                break;
            case "collectInfo":
                stepName.setText("收集信息");
                setTitle.setHint("适用于收集手机号，用户名，姓名，ID等。输入内容，详细说明你需要收集什么！");
                titleTips.setText("收集信息：");
                break;
        }

        //处于修改状态时显示已填写的数据
        if (isEdit) {
            // With an empty list nothing is filled in, but the dialog still opens in edit mode.
            if ((mapList != null) && (mapList.size() > 0)) {
                this.stepType = mapList.get(position).getStepType();
                setTitle.setText(mapList.get(position).getTitle());
                setTitle.setSelection(mapList.get(position).getTitle().length());
                switch (stepType) {
                    case "setUrl":
                        setUrl.setText(mapList.get(position).getUrl());
                        break;
                    case "copyData":
                        setUrl.setText(mapList.get(position).getData());
                        break;
                    case "setPic":
                        if ((mapList.get(position).getImageUri() != null)
                                && !mapList.get(position).getImageUri().toString().isEmpty()) {
                            setTaskPicture(Uri.parse(mapList.get(position).getImageUri()));
                        } else if (mapList.get(position).getPic().startsWith("http")) {
                            Picasso.with(EditTaskStepActivity.this).load(mapList.get(position).getPic()).into(showPic);
                        } else {
                            Picasso.with(EditTaskStepActivity.this).load("http://app.example/" + mapList.get(position).getPic()).into(showPic);
                        }
                        break;
                    case "setCode":
                        if ((mapList.get(position).getImageUri() != null)
                                && !mapList.get(position).getImageUri().toString().isEmpty()) {
                            setTaskPicture(Uri.parse(mapList.get(position).getImageUri()));
                        } else if (mapList.get(position).getPic().startsWith("http")) {
                            Picasso.with(EditTaskStepActivity.this).load(mapList.get(position).getPic()).into(showPic);
                        } else {
                            Picasso.with(EditTaskStepActivity.this).load("http://app.example/" + mapList.get(position).getPic()).into(showPic);
                        }
                        break;
                    case "collectPic":
                    // "collectPic" and any unlisted type share this image branch. "collectInfo"
                    // has its own case and loads nothing.
                    default:
                        if ((mapList.get(position).getImageUri() != null)
                                && !mapList.get(position).getImageUri().toString().isEmpty()) {
                            setTaskPicture(Uri.parse(mapList.get(position).getImageUri()));
                        } else if (mapList.get(position).getPic().startsWith("http")) {
                            Picasso.with(EditTaskStepActivity.this).load(mapList.get(position).getPic()).into(showPic);
                        } else {
                            Picasso.with(EditTaskStepActivity.this).load("http://app.example/" + mapList.get(position).getPic()).into(showPic);
                        }
                        break;
                    case "collectInfo":
                        break;
                }
            }
            // The preview stays visible in edit mode whatever the type. In add mode it is hidden
            // and both text fields are cleared so earlier input does not carry over.
            showPic.setVisibility(View.VISIBLE);
            positiveBtn.setText("修 改");
        } else {
            showPic.setVisibility(View.GONE);
            positiveBtn.setText("添 加");
            setTitle.setText("");
            setUrl.setText("");
        }

        // Cleared on every opening, so an image picked for an earlier dialog is not taken as
        // this step's image.
        imageUri = Uri.parse("");
        imageOss = null;
        // With cropPictureTimes at 0 it cannot exceed step, which is never negative. An edit
        // therefore keeps the old image unless onActivityResult records a new pick during this
        // opening.
        cropPictureTimes = 0;
        addStepDialog.show();
    }


    //改变任务步骤操作
    private void addStep(String stepType, boolean isEdit, int position) {
        // 重置输入框内容的错误状态
        setTitle.setError(null);

        // The checks build up, and focusView ends on the last failing field. The title check runs
        // last, so an empty title always takes focus. For example, a setUrl step with both fields
        // empty shows both errors and focuses the title.
        boolean cancel = false;
        View focusView = null;

        if (stepType.equals("setUrl")) {
            setUrl.setError(null);
            if (TextUtils.isEmpty(setUrl.getText().toString())) {
                setUrl.setError("网址不能为空");
                focusView = setUrl;
                cancel = true;
            }
        } else if (stepType.equals("copyData")) {
            setUrl.setError(null);
            if (TextUtils.isEmpty(setUrl.getText().toString())) {
                setUrl.setError("复制数据不能为空");
                focusView = setUrl;
                cancel = true;
            }
        } else if (!stepType.equals("collectInfo") && !isEdit) {
            if (((imageUri == null) || imageUri.toString().isEmpty()) && ((imageOss == null || imageOss.isEmpty()))) {
                Toast.makeText(EditTaskStepActivity.this, "图片不能为空", Toast.LENGTH_SHORT).show();
                focusView = setTitle;
                cancel = true;
            }
        }

        if (TextUtils.isEmpty(setTitle.getText().toString())) {
            if (stepType.equals("collectInfo")) {
                setTitle.setError("收集信息不能为空");
            } else {
                setTitle.setError("步骤说明不能为空");
            }
            focusView = setTitle;
            cancel = true;
        }

        // On failure the dialog stays open so the user can correct the input.
        if (cancel) {
            // 获取焦点
            focusView.requestFocus();
        } else {
            //开始任务步骤信息编辑
            String url = setUrl.getText().toString();
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            if (isEdit) {
                //修改
                taskData.getStep().get(position).setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    taskData.getStep().get(position).setUrl(url);
                } else if (stepType.equals("copyData")) {
                    taskData.getStep().get(position).setData(setUrl.getText().toString());
                } else if (!stepType.equals("collectInfo")) {
                    // cropPictureTimes is step + 1 only if a picture was picked during this dialog
                    // opening. Example: with step = 2, a pick sets it to 3 and 3 > 2 replaces the
                    // image; with no pick it stays 0 and the old pic is kept.
                    if (cropPictureTimes > step) {
                        //图片类步骤只有确实重新选取了图片才更新图片
                        taskData.getStep().get(position).setIsEdit("1");
                        taskData.getStep().get(position).setPic(imageOss);
                        if ((imageUri != null) && !imageUri.toString().isEmpty()) {
                            taskData.getStep().get(position).setImageUri(imageUri.toString());
                        }
                    }
                }
            } else {
                //添加
                TaskStepData newMap = new TaskStepData();
                newMap.setStepType(stepType);
                newMap.setStep_type(stepType); // TaskStepAdapter 读 step_type
                newMap.setStepName(stepName.getText().toString());
                newMap.setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    newMap.setUrl(url);
                } else if (stepType.equals("copyData")) {
                    newMap.setData(setUrl.getText().toString());
                } else if (!stepType.equals("collectInfo")) {
                    newMap.setIsEdit("1");
                    newMap.setPic(imageOss);
                    if ((imageUri != null) && !imageUri.toString().isEmpty()) {
                        newMap.setImageUri(imageUri.toString());
                    }
                }
                taskData.getStep().add(newMap);
            }
            // Counts accepted adds and edits. Because step moves past cropPictureTimes here, a
            // pick from an earlier opening cannot count as new in a later edit.
            step++;
            stepAdapter.updateAdapter(taskData.getStep());
            addStepDialog.dismiss();
        }
    }


    //任务修改提交操作
    private void stepEditAction() {
        //验证登录
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        // A member uid of "0" is treated as not logged in, the same as a null profile; both go to
        // loginVerify.
        if ((userProfile != null) && !userProfile.getVariables().getMember_uid().equals("0")) {
            if ((taskData.getStep() != null) && !taskData.getStep().isEmpty()) {
                //设置表单内容
                FormBody.Builder builder = new FormBody.Builder();
                boolean hasSetPic = false;
                boolean hasCollectPic = false;
                // Form fields carry the step index as a suffix, e.g. step 0 becomes stepType0,
                // stepName0 and title0, plus url0, data0 or pic0 depending on its type. stepCount
                // tells the receiver how many indexes to read.
                for (int i = 0; i < taskData.getStep().size(); i++) {
                    builder.add("stepType" + i, taskData.getStep().get(i).getStepType());
                    builder.add("stepName" + i, taskData.getStep().get(i).getStepName());
                    builder.add("title" + i, taskData.getStep().get(i).getTitle());
                    switch (taskData.getStep().get(i).getStepType()) {
                        case "setUrl":
                            builder.add("url" + i, taskData.getStep().get(i).getUrl());
                            break;
                        case "copyData":
                            builder.add("data" + i, taskData.getStep().get(i).getData());
                            break;
                        case "setPic":
                        case "setCode":
                        case "collectPic":
                            if ((taskData.getStep().get(i).getIsEdit() != null)
                                    && taskData.getStep().get(i).getIsEdit().equals("1")) {
                                builder.add("pic" + i, taskData.getStep().get(i).getPic());
                            }
                            if (taskData.getStep().get(i).getStepType().equals("setPic")) {
                                hasSetPic = true;
                            }
                            if (taskData.getStep().get(i).getStepType().equals("collectPic")) {
                                hasCollectPic = true;
                            }
                            break;
                    }
                }
                // taskTypeNumber must be a decimal integer string. Types below 5 need at least one
                // setPic step, and every task needs at least one collectPic step. Either failure
                // returns before any request is sent.
                if (Integer.valueOf(taskData.getTaskTypeNumber()) < 5 && !hasSetPic) {
                    Toast.makeText(EditTaskStepActivity.this, "必须设置一步图文说明！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!hasCollectPic) {
                    Toast.makeText(EditTaskStepActivity.this, "必须收集一张截图！", Toast.LENGTH_SHORT).show();
                    return;
                }
                builder.add("stepCount", String.valueOf(taskData.getStep().size()));
                builder.add("tid", taskData.getTid());
                builder.add("title", taskData.getTitle());
                builder.add("isRepeat", taskData.getIsRepeat());
                builder.add("auditLimit", taskData.getAuditLimit());
                builder.add("submitLimit", taskData.getSubmitLimit());
                // subedit and formhash go with every submission. The formhash comes from the
                // logged-in profile.
                builder.add("subedit", "true");
                builder.add("formhash", userProfile.getVariables().getFormhash());
                FormBody formBody = builder.build();

                //发送请求
                Request request = new Request.Builder()
                        .url("http://app.example/plugin.php?id=yz_task:index&ac=edit&mobile=2")
                        .post(formBody)
                        .build();

                //请求响应
                NetUtils.onRequest(request, new NetUtils.OnCallBack() {

                    @Override
                    public void onError(Call call, IOException e) {
                        // The button is disabled right after the request is queued below and
                        // enabled again on a network error or a non-success reply, so only one
                        // submission is in flight.
                        btnPost.setEnabled(true);
                        Toast.makeText(EditTaskStepActivity.this, "发布失败：" + e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String result) throws IOException {
                        //提示信息
                        MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
                        // A reply of "login" sends the user to log in. "success" shows the server
                        // message and closes this screen, and any other value shows the message
                        // and allows a retry.
                        if (messageEntity.getMessageval().equals("login")) {
                            Jump.login(EditTaskStepActivity.this);
                        } else {
                            Toast toast;
                            if (messageEntity.getMessageval().equals("success")) {
                                toast = Toast.makeText(EditTaskStepActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                                finish();   //修改成功则销毁本界面
                            } else {
                                btnPost.setEnabled(true);
                                toast = Toast.makeText(EditTaskStepActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                            }
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
                btnPost.setEnabled(false);
                Toast.makeText(EditTaskStepActivity.this, "任务修改中...", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(EditTaskStepActivity.this, "没有添加步骤！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Jump.loginVerify(this);
        }
    }


    //加载并显示截取的任务图片
    private void setTaskPicture(Uri uri) {
        // try-with-resources closes the stream. Open or read failures are only printed, leaving
        // the preview unchanged, and an undecodable image shows a toast instead.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            if (photo == null) {
                Toast.makeText(EditTaskStepActivity.this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            } else {
                //定义截取图片的UI
                showPic.setVisibility(View.VISIBLE);
                showPic.setImageBitmap(photo);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //点击事件处理
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addStep:
                showSelectWindow(view);
                break;
            case R.id.btnPost:
                stepEditAction();
                break;
            case R.id.btnDemo:
                // The demo changes taskData in place (viper "1", status "5", not joined) before
                // serializing it. It then opens the task view under the "taskJson" extra, not
                // "taskDataJson".
                if (taskData != null) {
                    taskData.setViper("1");
                    taskData.setStatus("5");
                    taskData.setAlreadyJoin(false);
                    String taskJson = JSON.toJSONString(taskData);
                    Intent intent = new Intent(EditTaskStepActivity.this, TaskViewActivity.class);
                    intent.putExtra("taskJson", taskJson);
                    startActivity(intent);
                } else {
                    Toast.makeText(EditTaskStepActivity.this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.addSetUrl:
                // Each type row closes the popup, records the type in the field that addStep reads
                // and opens the dialog in add mode; position 0 is unused when adding.
                selectStepWindow.dismiss();
                stepType = "setUrl";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addCopyData:
                selectStepWindow.dismiss();
                stepType = "copyData";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addSetPic:
                selectStepWindow.dismiss();
                stepType = "setPic";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addSetCode:
                selectStepWindow.dismiss();
                stepType = "setCode";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addCollectPic:
                selectStepWindow.dismiss();
                stepType = "collectPic";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addCollectInfo:
                selectStepWindow.dismiss();
                stepType = "collectInfo";
                showAddDialog(stepType, false, 0);
                break;
        }
    }


    //选取图片回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, the image picker started from the dialog, is handled; a cancelled
        // or empty result changes nothing.
        switch (requestCode) {
            case 0:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    //记录本次选取图片对应的步骤
                    cropPictureTimes = (step + 1);
                    //获取图片
                    imageOss = data.getStringExtra("imageOss");
                    String uriTemp = data.getStringExtra("imageUrl");
                    // A local image URL takes priority and is decoded from the content resolver.
                    // Without one, imageOss is loaded with Picasso, using the same "http" or
                    // fixed-host rule as the edit preview.
                    if ((uriTemp != null) && !uriTemp.isEmpty()) {
                        imageUri = Uri.parse(uriTemp);
                        Bitmap photo = null;    //创建用于保存照片的数据实例对象
                        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                            photo = BitmapFactory.decodeStream(in);
                            if (photo == null) {
                                Toast.makeText(EditTaskStepActivity.this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                            } else {
                                //定义截取图片的UI
                                showPic.setVisibility(View.VISIBLE);
                                showPic.setImageBitmap(photo);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if ((imageOss != null) && !imageOss.isEmpty()) {
                        //定义截取图片的UI
                        showPic.setVisibility(View.VISIBLE);
                        if (imageOss.startsWith("http")) {
                            Picasso.with(EditTaskStepActivity.this).load(imageOss).into(showPic);
                        } else {
                            Picasso.with(EditTaskStepActivity.this).load("http://app.example/" + imageOss).into(showPic);
                        }
                    } else {
                        Toast.makeText(EditTaskStepActivity.this, "图片选取失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
