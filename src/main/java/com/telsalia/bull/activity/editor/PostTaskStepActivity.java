/*
 * Lets the user build an ordered list of task steps on top of task base data passed in as JSON,
 * then submits the whole task to the server. Step buttons open one shared dialog that is
 * reconfigured for each step type. Confirming the dialog validates the input, appends or updates a
 * TaskStepData in mapList, refreshes the adapter and saves the list as JSON in shared preferences.
 * Pictures come back from ImageSelectActivity through onActivityResult into the imageUri and
 * imageOss fields, which addStep reads. The post button flattens every step into indexed form
 * parameters and sends them along with the base data.
 */
package com.telsalia.bull.activity.editor;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.taskmanage.ManageTaskActivity;
import com.telsalia.bull.activity.tool.ImageSelectActivity;
import com.telsalia.bull.adapter.TaskStepAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.data.TaskStepData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks itself for the eight add-step buttons, the preview button and the post button,
 * all routed through onClick by view id.
 */
public class PostTaskStepActivity extends AppCompatActivity implements View.OnClickListener{
    private UserProfileData userProfileData;
    /**
     * Type of the step the dialog is currently adding or editing; onClick sets it before opening
     * the dialog for a new step, and showAddDialog overwrites it from the list entry when editing,
     * since the confirm button reads this field rather than a parameter.
     */
    private String stepType;
    /**
     * Steps in display and submission order; replaced by the list read from preferences in
     * onCreate when one is stored, and shared with stepAdapter, which is refreshed after every
     * change.
     */
    private List<TaskStepData> mapList = new ArrayList<>();
    private TaskRewardData taskBaseData;
    private TaskStepAdapter stepAdapter;
    private AlertDialog addStepDialog;
    /**
     * Counts confirmed adds and edits; it is sent to ImageSelectActivity and compared against
     * cropPictureTimes to tell whether a picture was picked during the current dialog session.
     */
    private int step = 0;
    /**
     * Reset to 0 each time the dialog opens and set to step + 1 when a picture result arrives, so
     * it is greater than step only after a fresh pick in the current session.
     */
    private int cropPictureTimes = 0;
    private TextView positiveBtn,stepName, titleTips, picTips, urlTips;
    private EditText setTitle, setUrl;
    private TextView btnPost;
    private LinearLayout stepUrl, stepPic, selectImage;
    private ImageView showPic;
    /**
     * Local URI of the picked picture; reset to an empty URI each time the dialog opens, so an
     * empty string here means no local picture was chosen.
     */
    private Uri imageUri;
    /**
     * Server-side path or URL of the picked picture as returned by the picker; null until a
     * picture result arrives in the current dialog session.
     */
    private String imageOss;

    /**
     * Holds the saved step list under the key stepListJson; only assigned when base data is
     * present, which is also the only path that lets the dialog be opened.
     */
    private SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_step);

        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar commonToolbar = findViewById(R.id.toolbar);
        commonToolbar.setFitsWindows(true);
        commonToolbar.setStyle("white", "");
        commonToolbar.setTitle("设置步骤");
        // Order matters: the menu position passed to menuItemClick indexes both this list and the
        // switch below, so 0 opens the post rules, 1 the join rules and 2 the credit rules.
        final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");
        commonToolbar.setMenuIcon(0, menuList);
        commonToolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                // Rule URLs come from common data loaded on the application object; until it is
                // there the user only gets a loading toast.
                if (commonData != null) {
                    String url = "";
                    switch (position) {
                        case 0:
                            url = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            url = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 2:
                            url = commonData.getRuleUrl().getRuleCredit();
                            break;
                    }
                    // The rule path from common data is relative and is appended to the fixed base
                    // address, and the menu label becomes the browser title.
                    Jump.browser(PostTaskStepActivity.this, menuList.get(position), "http://app.example/"+url, null);
                } else {
                    Toast.makeText(PostTaskStepActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The previous screen hands over the task base data as a JSON string; without it nothing
        // on this screen can work, so the else branch finishes the activity.
        String json = getIntent().getStringExtra("taskBaseJson");
        if (json != null) {
            taskBaseData = JSON.parseObject(json, TaskRewardData.class);
        }
        if (taskBaseData != null) {
            // Shows the task type in the title, so the user can see which kind of task the steps
            // are being built for.
            commonToolbar.setTitle("设置步骤("+ taskBaseData.getType() + ")");
            ListView stepList = findViewById(R.id.stepList);
            stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row reopens the dialog in edit mode for that row, using the stored
                    // step type to pick the right field layout.
                    showAddDialog(mapList.get(position).getStepType(), true, position);
                }
            });

            // On a fresh create the adapter is always null; the saved list replaces the empty one
            // before the adapter is built, so steps entered earlier reappear.
            if (stepAdapter == null) {
                sp = getSharedPreferences("Task_Step_Prefs", MODE_PRIVATE);
                String stepListJson = sp.getString("stepListJson", null);
                if (stepListJson != null) {
                    mapList = JSON.parseArray(stepListJson, TaskStepData.class);
                }
                stepAdapter = new TaskStepAdapter(this, mapList);
                stepList.setAdapter(stepAdapter);
            }

            LinearLayout btnDemo = findViewById(R.id.btnDemo);
            btnDemo.setOnClickListener(this);
            btnPost = findViewById(R.id.btnPost);
            btnPost.setOnClickListener(this);
        } else {
            Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here skips wiring the add-step buttons, so none of the dialog code can run
            // without base data.
            return;
        }

        TextView addSetUrl = findViewById(R.id.addSetUrl);
        TextView addCopyData = findViewById(R.id.addCopyData);
        TextView addSetPic = findViewById(R.id.addSetPic);
        TextView addSetCode = findViewById(R.id.addSetCode);
        TextView addCollectPic = findViewById(R.id.addCollectPic);
        TextView addCollectInfo = findViewById(R.id.addCollectInfo);
        TextView addSetBefore = findViewById(R.id.addSetBefore);
        TextView addSetAfter = findViewById(R.id.addSetAfter);

        addSetUrl.setOnClickListener(this);
        addCopyData.setOnClickListener(this);
        addSetPic.setOnClickListener(this);
        addSetCode.setOnClickListener(this);
        addCollectPic.setOnClickListener(this);
        addCollectInfo.setOnClickListener(this);
        addSetBefore.setOnClickListener(this);
        addSetAfter.setOnClickListener(this);
    }

    /**
     * The dialog view is inflated once and reused; every call hides both optional sections and
     * then shows only the ones the step type needs, so leftovers from a previous type do not
     * remain visible.
     */
    private void showAddDialog(String stepType, final boolean isEdit, final int position) {
        if (addStepDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_step_add, null);
            addStepDialog = new AlertDialog.Builder(this)
                    .setView(view).setCancelable(false).create();

            stepName = view.findViewById(R.id.stepName);
            titleTips = view.findViewById(R.id.titleTips);
            setTitle = view.findViewById(R.id.setTitle);
            stepUrl = view.findViewById(R.id.stepUrl);
            urlTips = view.findViewById(R.id.urlTips);
            setUrl = view.findViewById(R.id.setUrl);
            stepPic = view.findViewById(R.id.stepPic);
            picTips = view.findViewById(R.id.picTips);
            selectImage = view.findViewById(R.id.selectImage);
            showPic = view.findViewById(R.id.showPic);
            positiveBtn = view.findViewById(R.id.positiveButton);
            TextView negativeBtn = view.findViewById(R.id.negativeButton);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addStepDialog.dismiss();
                }
            });
        }

        // Listeners are set again on each call because they capture isEdit and position, which
        // differ between openings of the same dialog instance.
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostTaskStepActivity.this, ImageSelectActivity.class);
                intent.putExtra("mode", "bull");
                // Request code 0 is the one onActivityResult checks for; the current step count
                // travels with the request.
                intent.putExtra("step", step);
                startActivityForResult(intent, 0);
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field rather than the stepType parameter, which works because both the
                // edit branch below and onClick store the active type in the field first.
                addStep(PostTaskStepActivity.this.stepType, isEdit, position);
            }
        });

        // Both optional sections start hidden; a collectInfo step keeps both hidden and uses only
        // the title field, labelled as the information to collect.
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
                titleTips.setText("收集信息：");
                setTitle.setHint("适用于收集手机号，用户名，姓名，ID等。输入内容，详细说明你需要收集什么！");
                break;
        }

        // For edits the fields are filled from the stored step; for picture types the local URI is
        // preferred when present, otherwise the stored pic value is loaded, with relative paths
        // prefixed by the base address.
        if (isEdit) {
            if (mapList != null && mapList.size() > 0) {
                this.stepType = mapList.get(position).getStepType();
                //2.设置数据
                setTitle.setText(mapList.get(position).getTitle());
                // Puts the cursor after the existing text so the user can continue typing at the
                // end.
                setTitle.setSelection(mapList.get(position).getTitle().length());
                switch (stepType) {
                    case "setUrl":
                        setUrl.setText(mapList.get(position).getUrl());
                        break;
                    case "copyData":
                        setUrl.setText(mapList.get(position).getData());
                        break;
                    case "collectInfo":
                        break;
                    default:
                        if (mapList.get(position).getImageUri() != null
                                && !mapList.get(position).getImageUri().toString().isEmpty()) {
                            setTaskPicture(mapList.get(position).getImageUri());
                        } else {
                            if (mapList.get(position).getPic().startsWith("http")) {
                                Picasso.with(this).load(mapList.get(position).getPic()).into(showPic);
                            } else {
                                Picasso.with(this).load("http://app.example/" + mapList.get(position).getPic()).into(showPic);
                            }
                        }
                        break;
                }
            }
            showPic.setVisibility(View.VISIBLE);
            positiveBtn.setText("修 改");
        } else {
            showPic.setVisibility(View.GONE);
            positiveBtn.setText("添 加");
            setTitle.setText("");
            setUrl.setText("");
        }

        // Clears any picture picked in an earlier session after the fields are filled, so an edit
        // without a new pick keeps the stored picture and an add must pick one.
        imageUri = Uri.parse("");
        imageOss = null;
        cropPictureTimes = 0;
        addStepDialog.show();
    }

    /**
     * Validates the dialog fields for the given type, then either updates the row at position or
     * appends a new step, and persists the list; on any validation error it only moves focus and
     * keeps the dialog open.
     */
    private void addStep(String stepType, boolean isEdit, int position) {
        setTitle.setError(null);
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
        } else if (!stepType.equals("collectInfo")){
            if (!isEdit) {
                if ((imageUri == null || imageUri.toString().isEmpty())
                        && (imageOss == null || imageOss.isEmpty())) {
                    Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
                    focusView = setTitle;
                    cancel = true;
                }
            }
        }
        // The title is required for every step type; only the error wording changes for
        // collectInfo.
        if (TextUtils.isEmpty(setTitle.getText().toString())) {
            if (stepType.equals("collectInfo")) {
                setTitle.setError("收集信息不能为空");
            } else {
                setTitle.setError("步骤说明不能为空");
            }
            focusView = setTitle;
            cancel = true;
        }
        // focusView is set in every branch that sets cancel, so it points at the last field that
        // failed.
        if (cancel) {
            focusView.requestFocus();
        } else {
            String url = setUrl.getText().toString();
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            if (isEdit) {
                mapList.get(position).setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    mapList.get(position).setUrl(url);
                } else if (stepType.equals("copyData")){
                    mapList.get(position).setData(setUrl.getText().toString());
                } else if (!stepType.equals("collectInfo")) {
                    // Picture fields of an edited step change only after a fresh pick in this
                    // session: with step at 2, a pick sets cropPictureTimes to 3, which passes,
                    // while no pick leaves it at 0, which does not.
                    if (cropPictureTimes > step) {
                        // Marks the step as having a new picture, and the new server path replaces
                        // the old pic value.
                        mapList.get(position).setIsEdit("1");
                        mapList.get(position).setPic(imageOss);
                        if (imageUri != null && !imageUri.toString().isEmpty()) {
                            mapList.get(position).setImageUri(imageUri);
                        }
                    }
                }
            } else {
                TaskStepData map = new TaskStepData();
                map.setStepType(stepType);
                map.setStepName(stepName.getText().toString());
                map.setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    map.setUrl(url);
                } else if (stepType.equals("copyData")) {
                    map.setData(setUrl.getText().toString());
                } else if (!stepType.equals("collectInfo")) {
                    map.setPic(imageOss);
                    if (imageUri != null && !imageUri.toString().isEmpty()) {
                        map.setImageUri(imageUri);
                    }
                }
                mapList.add(map);
            }
            // Counted after both adds and edits, which keeps the cropPictureTimes comparison in
            // step with confirmed actions.
            step ++;
            stepAdapter.updateAdapter(mapList);
            addStepDialog.dismiss();

            //保存数据.
            SharedPreferences.Editor editor = sp.edit();
            // The full list is rewritten as JSON after each change, which is what onCreate reads
            // back on the next visit.
            editor.putString("stepListJson", JSON.toJSONString(mapList));
            editor.apply();
        }
    }

    /**
     * Checks the login, flattens the steps into indexed parameters, enforces the required step
     * kinds and posts the task; a missing profile or a member_uid of "0" goes to the login check
     * instead.
     */
    private void stepPostAction() {
        userProfileData = ((MyApplication) getApplication()).getUserProfile();
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            Map<String, String> params = new HashMap<>();

            if (mapList != null && !mapList.isEmpty()) {
                boolean hasSetPic = false;
                boolean hasCollectPic = false;
                // Each step contributes keys suffixed with its index, for example a setPic step
                // then a collectPic step yield stepType0, title0, pic0, stepType1, title1 and
                // pic1; collectInfo steps send only type, name and title.
                for (int position=0; position<mapList.size(); position++) {
                    params.put("stepType"+position, mapList.get(position).getStepType());
                    params.put("stepName"+position, mapList.get(position).getStepName());
                    params.put("title"+position, mapList.get(position).getTitle());
                    switch (mapList.get(position).getStepType()) {
                        case "setUrl":
                            params.put("url"+position, mapList.get(position).getUrl());
                            break;
                        case "copyData":
                            params.put("data"+position, mapList.get(position).getData());
                            break;
                        case "setPic":
                        case "setCode":
                        case "collectPic":
                            params.put("pic"+position, mapList.get(position).getPic());
                            if (mapList.get(position).getStepType().equals("setPic")) {
                                hasSetPic = true;
                            }
                            if (mapList.get(position).getStepType().equals("collectPic")) {
                                hasCollectPic = true;
                            }
                            break;
                    }
                }

                // The image-text step is demanded only when the base data's type number is at most
                // 5, while a screenshot-collecting step is required for every task; either failure
                // returns before any request is sent.
                if (Integer.valueOf(taskBaseData.getTaskTypeNumber()) <= 5 && !hasSetPic) {
                    Toast.makeText(this, "必须设置一步图文说明！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!hasCollectPic) {
                    Toast.makeText(this, "必须收集一张截图！", Toast.LENGTH_SHORT).show();
                    return;
                }

                params.put("version", "99");
                // stepCount lets the receiver know how many indexed step groups to read.
                params.put("stepCount", String.valueOf(mapList.size()));
                params.put("taskType", taskBaseData.getType());
                params.put("taskTypeNumber", taskBaseData.getTaskTypeNumber());
                params.put("className", taskBaseData.getClassName());
                params.put("title", taskBaseData.getTitle());
                params.put("isRepeat", taskBaseData.getIsRepeat());
                params.put("auditLimit", taskBaseData.getAuditLimit());
                params.put("submitLimit", taskBaseData.getSubmitLimit());
                params.put("endTime", taskBaseData.getEndTime());
                params.put("reward", taskBaseData.getReward());
                params.put("num", taskBaseData.getNum());
                params.put("deposit", taskBaseData.getDeposit());
                params.put("subpost", "true");
                // The form hash from the logged-in profile is sent with the post.
                params.put("formhash", userProfileData.getVariables().getFormhash());

                String url = "http://app.example/plugin.php?id=yz_task:index&ac=post&mobile=2";
                NetUtils.post(url, params, new NetUtils.onDisposeListener() {
                    @Override //waiting for responds.....Before Success
                    public void onBefore(String url) {
                        // Disabled while the request is pending so the task cannot be posted
                        // twice; it is re-enabled on network failure or a non-success response
                        // code.
                        btnPost.setEnabled(false);
                        Toast.makeText(PostTaskStepActivity.this, "任务发布中...", Toast.LENGTH_SHORT).show();
                    }

                    @Override //if failed.......................
                    public void onFailure(int code) {
                        btnPost.setEnabled(true);
                        NetError.showError(PostTaskStepActivity.this, code);
                    }

                    @Override //if success...........................................
                    public void onSuccess(String result) {
                        ResponseBean response = JSON.parseObject(result, ResponseBean.class);
                        // Only a success code moves on to the task management screen and closes
                        // this one; any other code is shown to the user with the server message.
                        if (response.getCode().equals("success"))
                        {
                            Function.toast(PostTaskStepActivity.this, response.getMsg());
                            Intent intent = new Intent(PostTaskStepActivity.this, ManageTaskActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            btnPost.setEnabled(true);
                            NetError.showMsg(PostTaskStepActivity.this, response.getCode(), response.getMsg());
                        }
                    }
                });
            } else {
                Toast.makeText(this, "没有添加步骤！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Jump.loginVerify(PostTaskStepActivity.this);
        }
    }

    private void postFollowTask(String tid) {
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            Map<String, String> params = new HashMap<>();
            params.put("op", "newthread");
            params.put("taskid", tid);
            params.put("syncbbs", "1");
            params.put("fid", "45");
            params.put("adddynamic", "1");
            params.put("addfeed", "1");
            params.put("topicsubmit", "true");
            params.put("formhash", userProfileData.getVariables().getFormhash());
            String url = "http://app.example/api/mobile/index.php?version=5&module=followaction";
            NetUtils.post(url, params, new NetUtils.onDisposeListener() {

                @Override
                public void onBefore(String url) {

                }

                @Override //if failed.......................
                public void onFailure(int code) {
                    Intent intent = new Intent(PostTaskStepActivity.this, ManageTaskActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override //if success...........................................
                public void onSuccess(String result) {
                    Intent intent = new Intent(PostTaskStepActivity.this, ManageTaskActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * Decodes the whole image behind the URI and shows it in the dialog preview; a decode that
     * yields no bitmap shows a toast, and read errors are only printed.
     */
    private void setTaskPicture(Uri uri) {
        ContentResolver resolver = getContentResolver();
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            } else {
                showPic.setVisibility(View.VISIBLE);
                showPic.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addSetUrl:
                stepType = "setUrl";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addSetBefore:
            case R.id.addSetAfter:
                Toast.makeText(this, "功能开发中...", Toast.LENGTH_SHORT).show();
                break;
            case R.id.addCopyData:
                stepType = "copyData";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addSetPic:
                stepType = "setPic";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addSetCode:
                stepType = "setCode";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addCollectPic:
                stepType = "collectPic";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addCollectInfo:
                stepType = "collectInfo";
                showAddDialog(stepType, false, 0);
                break;
            // Builds a preview from the base data plus the current step list, filling the fields a
            // stored task would carry with placeholder values, and opens the task view with it as
            // JSON; these changes stay on taskBaseData.
            case R.id.btnDemo:
                if (taskBaseData != null) {
                    taskBaseData.setTid("0");
                    taskBaseData.setUid("0");
                    taskBaseData.setViper("1");
                    taskBaseData.setDateline("0");
                    taskBaseData.setPass("0");
                    taskBaseData.setFailed("0");
                    taskBaseData.setBrowse("0");
                    taskBaseData.setAuditCount("0");
                    taskBaseData.setLid("0");
                    taskBaseData.setStatus("5");
                    taskBaseData.setAlreadyJoin(false);
                    taskBaseData.setStep(mapList);

                    String json = JSON.toJSONString(taskBaseData);

                    Intent intent = new Intent(this, TaskViewActivity.class);
                    intent.putExtra("taskJson", json);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnPost:
                stepPostAction();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 0 with data are handled, so a cancelled picker leaves the
        // current picture state unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // Marks that a picture was picked in this session, which addStep checks before
            // replacing the picture of an edited step.
            cropPictureTimes = step + 1;
            imageOss = data.getStringExtra("imageOss");
            String url = data.getStringExtra("imageUrl");
            // A local URL is preferred for the preview because it can be decoded directly;
            // otherwise the server path is loaded over the network, prefixed by the base address
            // when relative.
            if (url != null && !url.isEmpty()) {
                imageUri = Uri.parse(url);
                ContentResolver resolver = PostTaskStepActivity.this.getContentResolver();
                try (InputStream in = resolver.openInputStream(imageUri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        Toast.makeText(PostTaskStepActivity.this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                    } else {
                        showPic.setVisibility(View.VISIBLE);
                        showPic.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (imageOss != null && !imageOss.isEmpty()) {
                    showPic.setVisibility(View.VISIBLE);
                    if (imageOss.startsWith("http")) {
                        Picasso.with(this).load(imageOss).into(showPic);
                    } else {
                        Picasso.with(this).load("http://app.example/" + imageOss).into(showPic);
                    }
                } else {
                    // Neither a local URL nor a server path came back, so imageUri stays empty and
                    // imageOss null or empty, and adding a picture step will still fail
                    // validation.
                    Toast.makeText(PostTaskStepActivity.this, "图片选取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
