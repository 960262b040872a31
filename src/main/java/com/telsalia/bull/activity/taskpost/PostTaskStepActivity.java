/*
 * Lets a member build the ordered steps of a task whose basic details arrive as JSON in the
 * launching intent, then submit the whole task. Each step is added or edited through one reused
 * dialog whose labels and fields are reconfigured for the step type; confirming it validates the
 * input, updates the step list, refreshes the adapter and saves the whole task as a draft JSON
 * string in preferences. Picking an image goes out to a selection screen and returns through
 * onActivityResult, which fills imageUri and imageOss and sets alreadyEditPic so a later edit
 * knows a new image was chosen. Posting checks the login and the step rules, signs the field map
 * and sends it, then opens the task management screen on success.
 */
package com.telsalia.bull.activity.taskpost;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.adapter.TaskStepAdapter;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.union.TaskStepData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostTaskStepActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preferences file "Task_Post_Prefs"; addStep rewrites its "taskJson" draft after every
     * confirmed add or edit.
     */
    private SharedPreferences spPost;
    private MemberData.MemberBean memberData;
    /**
     * Parsed from the intent extra "taskJson"; when it is null, onCreate only shows a toast, so no
     * list, adapter or button listeners are set up.
     */
    private TaskListData.ListBean taskData;
    private ListView stepList;
    private TextView btnPost;
    /**
     * Starts empty and is replaced by the list from taskData.getStepList() when that is not null;
     * list order is the order the steps are shown and posted in.
     */
    private List<TaskStepData> mapList = new ArrayList<>();
    private TaskStepAdapter stepAdapter;
    /**
     * Counts confirmed adds and edits. It is passed to the image picker and compared with
     * alreadyEditPic to tell whether a picture was chosen since the dialog opened.
     */
    private int step = 0; // 0开始
    /**
     * Set to step + 1 after a successful pick and reset to 0 on every dialog open. With step = 3,
     * a pick makes it 4, and 4 > 3 marks a new image; reopening the dialog makes it 0, and 0 > 3
     * is false.
     */
    private int alreadyEditPic = 0; // 选图时记录，用于判断编辑时是否更换了图片
    /**
     * Type the dialog is currently set up for. The add buttons set it in onClick and edit mode
     * sets it from the tapped row; the dialog's confirm button reads this field, not the
     * showAddDialog parameter.
     */
    private String stepType;
    /**
     * Local address of the last picked image; like imageOss it is cleared each time the dialog
     * opens, so a pick from an earlier dialog is never reused.
     */
    private String imageUri;
    private String imageOss;

    /**
     * Created on first use and reused afterwards; the view fields below point into its single
     * inflated layout.
     */
    private AlertDialog addStepDialog; // 添加步骤对话框
    private TextView stepTypeName,
            setNameTips,
            setTextTips,
            selectImage,
            positiveBtn;
    private EditText setStepName,
            setStepText;
    private LinearLayout setStepImage;
    private ImageView showImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_step);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("设置步骤");
        // Opened before the null check so that addStep can always write the draft once steps
        // exist.
        spPost = getSharedPreferences("Task_Post_Prefs", MODE_PRIVATE);
        // 获取基本信息
        taskData = JSON.parseObject(getIntent().getStringExtra("taskJson"), TaskListData.ListBean.class);
        if (taskData != null) {
            toolbar.setTitle("设置步骤(" + taskData.getTask_type_name() + ")");
            stepList = findViewById(R.id.stepList);
            // Tapping a row reopens the dialog in edit mode for that row's type and index.
            stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showAddDialog(mapList.get(position).getStep_type(), true, position);
                }
            });
            // Builds the adapter only on the first call, so the list the adapter starts with is
            // whichever one mapList holds at this point.
            setStepAdapter();
            LinearLayout btnDemo = findViewById(R.id.btnDemo);
            btnDemo.setOnClickListener(this);
            btnPost = findViewById(R.id.btnPost);
            btnPost.setOnClickListener(this);

            // Nine step buttons share onClick; before and after only show a toast.
            TextView addSetUrl = findViewById(R.id.addSetUrl);
            TextView addSetData = findViewById(R.id.addSetData);
            TextView addSetPic = findViewById(R.id.addSetPic);
            TextView addSetCode = findViewById(R.id.addSetCode);
            TextView addCollectPic = findViewById(R.id.addCollectPic);
            TextView addCollectInfo = findViewById(R.id.addCollectInfo);
            TextView addSetBefore = findViewById(R.id.addSetBefore);
            TextView addSetAfter = findViewById(R.id.addSetAfter);
            TextView addSetApplet = findViewById(R.id.addSetApplet);
            addSetUrl.setOnClickListener(this);
            addSetData.setOnClickListener(this);
            addSetPic.setOnClickListener(this);
            addSetCode.setOnClickListener(this);
            addCollectPic.setOnClickListener(this);
            addCollectInfo.setOnClickListener(this);
            addSetBefore.setOnClickListener(this);
            addSetAfter.setOnClickListener(this);
            addSetApplet.setOnClickListener(this);
        } else
            Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置适配器
     */
    private void setStepAdapter() {
        // 获取步骤列表
        if (stepAdapter == null) {
            // A task with no saved steps keeps the empty list created at declaration.
            if (taskData.getStepList() != null)
                mapList = taskData.getStepList();
            stepAdapter = new TaskStepAdapter(this, mapList);
            stepList.setAdapter(stepAdapter);
        }
    }

    /**
     * 步骤添加对话框
     */
    private void showAddDialog(String stepType, boolean isEdit, int position) {
        // First call inflates the layout and caches its views; later calls only reconfigure them.
        if (addStepDialog == null) {
            View dialogLayout = View.inflate(this, R.layout.dialog_task_step_add, null);
            addStepDialog = new AlertDialog.Builder(this)
                    .setView(dialogLayout)
                    .setCancelable(false)
                    .create();
            stepTypeName = dialogLayout.findViewById(R.id.stepTypeName);
            setNameTips = dialogLayout.findViewById(R.id.setNameTips);
            setStepName = dialogLayout.findViewById(R.id.setStepName);
            setTextTips = dialogLayout.findViewById(R.id.setTextTips);
            setStepText = dialogLayout.findViewById(R.id.setStepText);
            setStepImage = dialogLayout.findViewById(R.id.setStepImage);
            selectImage = dialogLayout.findViewById(R.id.selectImage);
            showImage = dialogLayout.findViewById(R.id.showImage);
            positiveBtn = dialogLayout.findViewById(R.id.positiveButton);
            TextView negativeBtn = dialogLayout.findViewById(R.id.negativeButton);

            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only hides the dialog; field contents stay until the next
                    // showAddDialog call resets them.
                    addStepDialog.dismiss();
                }
            });
        }

        // Listeners are attached again on every call so the confirm click captures this call's
        // isEdit and position.
        selectImage.setOnClickListener(this);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addStep(PostTaskStepActivity.this.stepType, isEdit, position);
            }
        });

        // 初始化
        setTextTips.setVisibility(View.VISIBLE);
        // Visibilities are reset before the switch so a layout from the previous step type does
        // not carry over.
        setStepText.setVisibility(View.GONE);
        setStepImage.setVisibility(View.GONE);
        setNameTips.setText("步骤说明：");

        // collectInfo hides the text label and leaves the text field hidden, so it asks only for a
        // description; image types show the picker area instead of the text field.
        switch (stepType) {
            case "setUrl": // 设置网址
                stepTypeName.setText("输入网址");
                setStepName.setHint("适用于需要点击链接，访问网页的操作。输入内容，提示打开网址相关操作注意事项！");
                setTextTips.setText("填写网址：");
                setStepText.setHint("网址链接");
                setStepText.setVisibility(View.VISIBLE);
                break;
            case "setData":
                stepTypeName.setText("复制数据");
                setStepName.setHint("适用于需要复制数据，如填写邀请码。输入内容，提示会员复制数据，方便填写！");
                setTextTips.setText("填写数据：");
                setStepText.setHint("如邀请码，钱包地址之类");
                setStepText.setVisibility(View.VISIBLE);
                break;
            case "setApplet":
                stepTypeName.setText("微信小程序");
                setStepName.setHint("适用于需要打开小程序的操作。输入内容，提示打开小程序相关操作！");
                setTextTips.setText("小程序ID：");
                setStepText.setHint("gh_开头的小程序账号原始ID");
                setStepText.setVisibility(View.VISIBLE);
                break;
            case "setPic":
                stepTypeName.setText("图文说明");
                setStepName.setHint("适用于需要图片说明，引导悬赏人的操作。输入内容，详细说明需要注意哪些事项等!");
                setTextTips.setText("图片说明：");
                setStepImage.setVisibility(View.VISIBLE);
                break;
            case "setCode":
                stepTypeName.setText("传二维码");
                setStepName.setHint("适用于需要扫描二维码的操作。输入内容，详细说明需要用什么设备，如何扫描等。并且上传二维码！");
                setTextTips.setText("二维码图：");
                setStepImage.setVisibility(View.VISIBLE);
                break;
            case "collectPic":
                stepTypeName.setText("收集截图");
                setStepName.setHint("适用于收集截图结果。输入内容，详细说明需要截取哪个界面，符合什么要求等。并且上传图片演示！");
                setTextTips.setText("图片示例：");
                setStepImage.setVisibility(View.VISIBLE);
                break;
            case "collectInfo":
                stepTypeName.setText("收集信息");
                setNameTips.setText("收集内容：");
                setStepName.setHint("适用于收集手机号，用户名，姓名，ID等。输入内容，详细说明你需要收集什么！");
                setTextTips.setVisibility(View.GONE);
                break;
        }

        // 编辑或添加模式
        if (isEdit) {
            // Edit mode copies the stored step back into the dialog and overwrites this.stepType
            // with the row's type, which the confirm button then uses.
            if (mapList != null && mapList.size() > 0) {
                // 编辑模式读取旧数据
                this.stepType = mapList.get(position).getStep_type();
                setStepName.setText(mapList.get(position).getStep_name());
                setStepName.setSelection(mapList.get(position).getStep_name().length());

                // Text types put their stored text back in the field; image types show the stored
                // image without touching the text field.
                switch (stepType) {
                    case "setUrl":
                    case "setData":
                    case "setApplet":
                    case "collectInfo":
                        setStepText.setText(mapList.get(position).getStep_text());
                        break;
                    default:
                        if (!stepType.equals("collectInfo")) {
                            // A stored local imageUri takes priority and is shown as a bitmap;
                            // otherwise step_text, which holds the uploaded image name for image
                            // types, is loaded with Picasso.
                            if (mapList.get(position).getImageUri() == null || mapList.get(position).getImageUri().isEmpty()) {
                                ImageTool.setPicasso(this, mapList.get(position).getStep_text(), showImage); // 显示图片
                            } else
                                ImageTool.setBitmap(this, mapList.get(position).getImageUri(), showImage); // 显示图片
                        }
                        break;
                }
            }
            // In edit mode the preview is visible for every type, while add mode hides it until an
            // image is picked.
            showImage.setVisibility(View.VISIBLE);
            positiveBtn.setText("修 改");
        } else {
            // 添加模式
            showImage.setVisibility(View.GONE);
            positiveBtn.setText("添 加");
            // Add mode clears both inputs; edit mode keeps the text restored above.
            setStepName.setText("");
            setStepText.setText("");
        }
        // 数据初始化
        this.imageUri = "";
        // Both image values and alreadyEditPic are cleared on every open, so in edit mode the old
        // image survives unless a new one is picked in this dialog.
        this.imageOss = "";
        this.alreadyEditPic = 0;
        // Dialog.dialogShowStyle shows the dialog, styled by that helper.
        Dialog.dialogShowStyle(this, addStepDialog); // 显示对话框
    }

    /**
     * 添加步骤
     */
    private void addStep(String stepType, boolean isEdit, int position) {
        // 错误提示，焦点
        boolean cancel = false;
        // Each failed check sets cancel and a field to focus; the last failure checked decides
        // which field gets focus.
        View focusView = null;
        // 初始化错误提示
        setStepName.setError(null);
        setStepText.setError(null);
        // 设置网址输入窗口处理
        if (stepType.equals("setUrl") || stepType.equals("setData") || stepType.equals("setApplet")) {
            if (TextUtils.isEmpty(setStepText.getText().toString())) {
                // 确定内容为空
                if (stepType.equals("setUrl")) {
                    setStepText.setError("网址不能为空");
                } else if (stepType.equals("setData")) {
                    setStepText.setError("复制数据不能为空");
                } else {
                    setStepText.setError("小程序ID不能为空");
                }
                focusView = setStepText;
                cancel = true;
            }
        }
        // 图片上传（收集信息和编辑模式不检查图片）
        else if (!stepType.equals("collectInfo") && !isEdit) {
            // Passes if either value is present, for example imageUri set while imageOss is empty.
            if ((this.imageUri == null || this.imageUri.isEmpty())
                    && (this.imageOss == null || this.imageOss.isEmpty())) {
                Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
                focusView = setStepName;
                cancel = true;
            }
        }
        // 检查步骤说明
        if (TextUtils.isEmpty(setStepName.getText().toString())) {
            // 确定内容为空
            if (stepType.equals("collectInfo")) {
                setStepName.setError("收集信息不能为空");
            } else {
                setStepName.setError("步骤说明不能为空");
            }
            // Runs after the type checks, so when both the name and another check fail, focus ends
            // on the name field.
            focusView = setStepName;
            cancel = true;
        }
        if (cancel) {
            // 警告
            focusView.requestFocus();
        } else {
            // 正常流程
            String step_text = setStepText.getText().toString();
            if (stepType.equals("setUrl") && !step_text.startsWith("http"))
                step_text = "http://" + step_text;
            // 保存或修改
            if (isEdit) {
                // 修改内容
                mapList.get(position).setStep_name(setStepName.getText().toString());

                switch (stepType) {
                    case "setPic":
                    case "setCode":
                    case "collectPic":
                        // The stored image is replaced only if one was picked since this dialog
                        // opened; otherwise step_text and imageUri keep the old values and only
                        // the name changes.
                        if (alreadyEditPic > step) {
                            mapList.get(position).setStep_text(this.imageOss);
                            if (this.imageUri == null || this.imageUri.isEmpty()) {
                                // Clearing imageUri makes later previews fall back to loading
                                // step_text.
                                mapList.get(position).setImageUri(null);
                            } else
                                mapList.get(position).setImageUri(this.imageUri);
                        }
                        break;
                    default: // 没有图片
                        // collectInfo also ends up here and stores the hidden text field's
                        // contents, which are empty after an add-mode open.
                        mapList.get(position).setStep_text(step_text);
                        break;
                }
            } else {
                // 保存添加
                TaskStepData stepData = new TaskStepData();
                stepData.setStep_type(stepType); // 设置步骤类型
                stepData.setStep_name(setStepName.getText().toString()); // 设置步骤名称

                switch (stepType) {
                    case "setPic":
                    case "setCode":
                    case "collectPic":
                        // OSS
                        if (this.imageUri != null && !this.imageUri.isEmpty())
                            stepData.setImageUri(this.imageUri);
                        // step_text always holds imageOss for image types, even when it is empty
                        // and only a local imageUri was returned.
                        stepData.setStep_text(this.imageOss);
                        break;
                    default:
                        stepData.setStep_text(step_text);
                        break;
                }
                // New steps are always appended at the end.
                mapList.add(stepData);
            }
            // Raising step makes any earlier pick value (alreadyEditPic = old step + 1) no longer
            // greater than step.
            step++;
            stepAdapter.updateAdapter(mapList); // 更新数据
            addStepDialog.dismiss(); // 关闭对话框
            // 保存草稿
            taskData.setStepList(mapList);
            SharedPreferences.Editor editor = spPost.edit();
            editor.putString("taskJson", JSON.toJSONString(taskData));
            editor.apply();
        }
    }

    /**
     * 发布任务
     */
    private void stepPostAction() {
        // 获取会员数据
        memberData = ((MyApplication) getApplication()).getMemberData();
        // 会员数据为空，登录
        if (memberData == null || memberData.getToken() == null) {
            // With no member or no token, posting stops and the login screen opens instead.
            Jump.login(this);
            // 会员数据不为空
        } else {
            // An empty list is rejected before any rule checks.
            if (mapList == null || mapList.isEmpty()) {
                Dialog.toast(this, "没有添加步骤！");
                return;
            }
            // 检查全部步骤设置是否正确
            boolean isSetPic = false;
            boolean isCollectPic = false;
            // Only setPic and collectPic are flagged; the other types do not affect validation.
            for (TaskStepData stepData : mapList) {
                switch (stepData.getStep_type()) {
                    case "setPic":
                        isSetPic = true;
                        break;
                    case "collectPic":
                        isCollectPic = true;
                        break;
                }
            }
            // 判断步骤说明图和截图图片
            if (Integer.parseInt(taskData.getTask_type_id()) <= 5 && !isSetPic) {
                Dialog.toast(this, "必须设置一步图文说明！");
                return;
            }
            if (!isCollectPic) {
                Dialog.toast(this, "必须收集一张截图！");
                return;
            }

            // 信息上传
            Map<String, String> postMap = new HashMap<>();
            // All steps travel as one JSON string under "step", in list order.
            postMap.put("step", JSON.toJSONString(mapList));
            postMap.put("task_type_id", taskData.getTask_type_id());
            postMap.put("task_platform_name", taskData.getTask_platform_name());
            postMap.put("vip", taskData.getVip());
            postMap.put("title", taskData.getTitle());
            postMap.put("is_repeat", taskData.getIs_repeat());
            postMap.put("refer_hour", taskData.getRefer_hour());
            postMap.put("examine_hour", taskData.getExamine_hour());
            postMap.put("reward", taskData.getReward());
            postMap.put("total_number", taskData.getTotal_number());
            postMap.put("security", taskData.getSecurity());

            postMap.put("uid", memberData.getUid());
            postMap.put("nickname", memberData.getNickname());
            String URL = "http://task.example/member/union/addTask";
            // The map is replaced by what setTaskSign returns, so every field must be put in
            // before this call.
            postMap = Function.setTaskSign(postMap);
            NetUtils.post(URL, postMap, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // The button is disabled during the request so it cannot be posted twice; both
                    // failure paths restore its text and enable it again.
                    btnPost.setText("任务发布中...");
                    btnPost.setEnabled(false);
                }

                @Override
                public void onSuccess(String response) {
                    MsgResult result = JSON.parseObject(response, MsgResult.class);
                    // Only code 200 counts as success; any other code is passed to NetError with
                    // the server message.
                    if (result.getCode() == 200) {
                        Dialog.toast(PostTaskStepActivity.this, result.getMsg());
                        Intent intent = new Intent(PostTaskStepActivity.this, ManageTaskActivity.class);
                        // Opens task management on its "audit" page, then finishes this screen so
                        // Back does not return to the posted form.
                        intent.putExtra("page", "audit");
                        startActivity(intent);
                        // 跳转后关闭页面
                        finish();
                    } else {
                        btnPost.setText("申请发布");
                        btnPost.setEnabled(true);
                        NetError.showError(PostTaskStepActivity.this, result.getCode(), result.getMsg());
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    btnPost.setText("申请发布");
                    btnPost.setEnabled(true);
                    NetError.showError(PostTaskStepActivity.this, errorCode);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Request code 0 is the one onActivityResult accepts.
        if (id == R.id.selectImage) {
            Intent selectIntent = new Intent(this, ImageSelectActivity.class);
            selectIntent.putExtra("mode", "bull");
            // Sends the current step count along to the image selection screen.
            selectIntent.putExtra("step", step);
            startActivityForResult(selectIntent, 0);
        } else if (id == R.id.btnDemo) {
            // The preview writes placeholder values straight onto taskData, so the draft saved
            // after the next step change also contains them.
            if (taskData != null) {
                // 获取会员数据
                memberData = ((MyApplication) getApplication()).getMemberData();
                if (memberData != null)
                    taskData.setUid(memberData.getUid());
                else
                    taskData.setUid("0");
                taskData.setTask_id("0");
                taskData.setBrowse("0");
                taskData.setStatus("5");
                taskData.setCreate_time("0");
                taskData.setCompleted_number(0);
                // The preview gets the current list, so unsaved dialog input is not shown.
                taskData.setStepList(mapList);
                String taskJson = JSON.toJSONString(taskData);
                Intent intent = new Intent(this, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                startActivity(intent);
            } else
                Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.btnPost) {
            stepPostAction();
        }
        // dialog选择不同步骤
        else if (id == R.id.addSetUrl) {
            stepType = "setUrl";
            // Position 0 is ignored in add mode because isEdit is false.
            showAddDialog(stepType, false, 0);
        } else if (id == R.id.addSetData) {
            stepType = "setData";
            showAddDialog(stepType, false, 0);
        } else if (id == R.id.addSetApplet) {
            stepType = "setApplet";
            showAddDialog(stepType, false, 0);
        } else if (id == R.id.addSetPic) {
            stepType = "setPic";
            showAddDialog(stepType, false, 0);
        } else if (id == R.id.addSetCode) {
            stepType = "setCode";
            showAddDialog(stepType, false, 0);
        } else if (id == R.id.addCollectPic) {
            stepType = "collectPic";
            showAddDialog(stepType, false, 0);
        } else if (id == R.id.addCollectInfo) {
            stepType = "collectInfo";
            showAddDialog(stepType, false, 0);
        } else if (id == R.id.addSetBefore) {
            Toast.makeText(this, "功能开发中...", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.addSetAfter) {
            Toast.makeText(this, "功能开发中...", Toast.LENGTH_SHORT).show();
        } else {
            // Any other view that uses this listener reopens the add dialog for the last chosen
            // stepType.
            showAddDialog(stepType, false, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or missing data leave the dialog state unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // 标示将要保存OSS文档
            alreadyEditPic = step + 1;
            imageOss = data.getStringExtra("imageOss");
            // The extra "imageUrl" becomes imageUri; the local image is preferred for the preview
            // and the uploaded name is the fallback.
            imageUri = data.getStringExtra("imageUrl");
            // 显示图片
            if (imageUri != null && !imageUri.isEmpty()) {
                ImageTool.setBitmap(this, imageUri, showImage);
                showImage.setVisibility(View.VISIBLE);
            } else if (imageOss != null && !imageOss.isEmpty()) {
                ImageTool.setPicasso(this, imageOss, showImage);
                showImage.setVisibility(View.VISIBLE);
            } else {
                // When both values are empty, no preview is shown; alreadyEditPic has still been
                // set above.
                Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
