/*
 * Builds the form for publishing or editing an app listing. The header holds name, tag,
 * description, download link, invite code and logo; the list holds illustrated steps; the footer
 * adds a step. Form data comes from the intent extra "appJson" or a saved draft, and getAppData
 * may refresh the steps from the server. Steps are added or changed through one reused dialog
 * whose image arrives via stepLauncher, while the logo arrives via logoLauncher. Each confirmed
 * step and each submit first saves the form to SharedPreferences as a draft, then storePostAction
 * validates it and posts it to the add or edit endpoint.
 */
package com.telsalia.bull.activity.store;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 发布软件
public class PostStoreActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView showLogo, showStepImage;
    private LinearLayout selectLogo;
    private EditText name, simple, describe, downUrl, inviteCode;
    private ListView stepList;
    private PostStoreAdapter stepAdapter;

    private SharedPreferences spPost;
    private ActivityResultLauncher<Intent> logoLauncher, stepLauncher;

    private View dialogView;
    private AlertDialog addStepDialog;
    private EditText stepTitle;
    /**
     * The Uri values are local picks used only for previews; the Oss values are what get stored in
     * steps and the draft and sent, and are loaded with Picasso when no Uri exists.
     */
    private String stepUri, stepOss, logoUri, logoOss;

    /**
     * "edit" switches the screen to editing an existing app; any other value or null means
     * publishing a new one.
     */
    private String mode;
    private AppData.DataBean appData = new AppData.DataBean();
    /**
     * Once setStepAdapter or the adapter constructor has run, this is the same list instance the
     * adapter holds, so row deletions in the adapter change this list too.
     */
    private List<AppData.StepBean> stepData = new ArrayList<>();
    /**
     * Counts confirmed dialog actions, both adds and edits; it only grows and serves as the
     * baseline alreadyEditPic is compared against.
     */
    private int step = 0;
    /**
     * Reset to 0 when the dialog opens and set to step+1 on a successful pick, so alreadyEditPic >
     * step holds only if an image was picked in the current dialog; e.g. with step 2, opening
     * gives 0 (not > 2) and picking gives 3 (> 2).
     */
    private int alreadyEditPic = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_store);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.whiteColor)
                .navigationBarColor(R.color.whiteColor)
                .init();

        // 标题栏
        CommonToolbar appToolbar = findViewById(R.id.toolbar);
        appToolbar.setDarkFont(true);
        appToolbar.setBackground(R.color.whiteColor);
        appToolbar.setTitleBold();
        appToolbar.setTitle("发布软件");

        // 初始化
        View header = View.inflate(this, R.layout.list_header_store_post, null);
        View footer = View.inflate(this, R.layout.list_footer_store_post, null);

        TextView addStep = footer.findViewById(R.id.addStep);
        addStep.setOnClickListener(this);

        LinearLayout nextSave = findViewById(R.id.nextSave);
        TextView next = findViewById(R.id.nextStep);
        nextSave.setOnClickListener(this);
        next.setOnClickListener(this);

        // logo选择图片回调
        logoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        Intent data = result.getData();
                        if (resultCode == RESULT_OK && data != null) {
                            logoOss = data.getStringExtra("imageOss");
                            logoUri = data.getStringExtra("imageUrl");
                            if (logoUri != null && !logoUri.isEmpty()) {
                                selectLogo.setVisibility(View.GONE);
                                ImageTool.setBitmap(PostStoreActivity.this, Uri.parse(logoUri), showLogo);
                            } else if (logoOss != null && !logoOss.isEmpty()) {
                                selectLogo.setVisibility(View.GONE);
                                ImageTool.setPicasso(PostStoreActivity.this, logoOss, showLogo);
                            } else {
                                Dialog.toast(PostStoreActivity.this, "图片选取失败");
                            }
                        }
                    }
                }
        );
        // 步骤选择图片回调
        stepLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        Intent data = result.getData();
                        if (resultCode == RESULT_OK && data != null) {
                            // Recorded only for a successful return from the picker, moving the
                            // marker past the current step.
                            alreadyEditPic = step+1;
                            stepOss = data.getStringExtra("imageOss");
                            stepUri = data.getStringExtra("imageUrl");
                            if (stepUri != null && !stepUri.isEmpty()) {
                                showStepImage.setVisibility(View.VISIBLE);
                                ImageTool.setBitmap(PostStoreActivity.this, Uri.parse(stepUri), showStepImage);
                            } else if (stepOss != null && !stepOss.isEmpty()) {
                                showStepImage.setVisibility(View.VISIBLE);
                                ImageTool.setPicasso(PostStoreActivity.this, stepOss, showStepImage);
                            } else {
                                Dialog.toast(PostStoreActivity.this, "图片选取失败");
                            }
                        }
                    }
                }
        );

        name = header.findViewById(R.id.name);
        simple = header.findViewById(R.id.simple);
        describe = header.findViewById(R.id.describe);
        downUrl = header.findViewById(R.id.downUrl);
        inviteCode = header.findViewById(R.id.inviteCode);
        showLogo = header.findViewById(R.id.showLogo);
        showLogo.setOnClickListener(this);
        selectLogo = header.findViewById(R.id.selectLogo);
        selectLogo.setOnClickListener(this);

        stepList = findViewById(R.id.stepList);
        // Header and footer are added as non-selectable, so item clicks come only from step rows.
        stepList.addHeaderView(header, null, false);
        stepList.addFooterView(footer, null, false);
        stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header occupies list position 0, so position 1 is step index 0.
                showAddDialog(true, position - 1);
            }
        });

        // SharedPreferences
        spPost = getSharedPreferences("Store_Post_Prefs", MODE_PRIVATE);
        // An explicit intent payload takes precedence over the saved draft; with neither, appData
        // stays the fresh empty bean from the field initializer.
        String appJson = getIntent().getStringExtra("appJson");
        if (appJson == null) {
            appJson = spPost.getString("appJson", null);
        }
        if (appJson != null) {
            appData = JSON.parseObject(appJson, AppData.DataBean.class);
        }

        // get appData
        if (appData != null) {
            mode = getIntent().getStringExtra("mode");
            if (mode != null && mode.equals("edit")) {
                // edit
                appToolbar.setTitle("编辑软件");
                nextSave.setVisibility(View.GONE);
                next.setText("提交审核");
                name.setEnabled(false);
                TextView nameTips = header.findViewById(R.id.nameTips);
                nameTips.setVisibility(View.VISIBLE);
            }

            // Steps from the payload or draft are used directly; otherwise getAppData requests
            // them asynchronously and the list is filled when the response arrives.
            if (appData.getStep_json() != null) {
                stepData = appData.getStep_json();
            } else {
                getAppData();
            }

            name.setText(appData.getApp_name());
            simple.setText(appData.getSimple());
            describe.setText(appData.getDescribe());
            downUrl.setText(appData.getDown_url());
            inviteCode.setText(appData.getInvite_code());

            // A stored logo is kept only as logoOss, so it is submitted unchanged unless a new
            // logo is picked.
            if (appData.getLogo() != null && !appData.getLogo().isEmpty()) {
                logoOss = appData.getLogo();
                selectLogo.setVisibility(View.GONE);
                ImageTool.setPicasso(this, logoOss, showLogo);
            }
        }

        // stepAdapter is still null here, so setStepAdapter creates and attaches an adapter; the
        // next two lines then attach a new adapter over the same list, and later updates go to
        // that one.
        setStepAdapter(stepData);
        stepAdapter = new PostStoreAdapter(this, stepData);
        stepList.setAdapter(stepAdapter);
    }

    /**
     * Points both this activity and the adapter at the given list so they keep sharing one
     * instance, creating the adapter on first use.
     */
    private void setStepAdapter(List<AppData.StepBean> data) {
        stepData = data;
        if (stepAdapter == null) {
            stepAdapter = new PostStoreAdapter(this, stepData);
            stepList.setAdapter(stepAdapter);
        } else {
            stepAdapter.updateAdapter(data);
        }
    }

    // edit
    public void getAppData() {
        // Chooses the version to load: the audit version id unless it is null or "0", else
        // app_version_id; e.g. app 12 with audit 15 loads 15, with audit "0" loads 12. Returns
        // without a request when no usable id remains.
        if (appData == null) return;
        String versionId = appData.getApp_version_id();
        if (appData.getAudit_app_version_id() != null && !appData.getAudit_app_version_id().equals("0")) {
            versionId = appData.getAudit_app_version_id();
        }

        if (versionId == null || versionId.isEmpty() || versionId.equals("0")) return;

        Map<String, String> params = new HashMap<>();
        params.put("app_version_id", versionId);
        NetUtils.post("http://api.service.example/member/store/info", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                AppData appData1 = JSON.parseObject(json, AppData.class);
                // Only a 200 reply that carries step_json changes the form, and then only
                // description, link, invite code and steps; name, tag and logo keep their loaded
                // values.
                if (appData1.getCode() == 200 && appData1.getData() != null) {
                    if (appData1.getData().getStep_json() != null) {
                        describe.setText(appData1.getData().getDescribe());
                        downUrl.setText(appData1.getData().getDown_url());
                        inviteCode.setText(appData1.getData().getInvite_code());
                        setStepAdapter(appData1.getData().getStep_json());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(PostStoreActivity.this, code);
            }
        });
    }

    /**
     * Opens the shared step dialog for adding (isEdit false) or editing the step at index. The
     * dialog with its cancel and image buttons is built once and reused; the confirm listener is
     * set again on each call so it captures this call's isEdit and index.
     */
    private void showAddDialog(boolean isEdit, int index) {
        if (addStepDialog == null) {
            dialogView = View.inflate(this, R.layout.dialog_store_step_add, null);
            addStepDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();

            stepTitle = dialogView.findViewById(R.id.stepTitle);
            showStepImage = dialogView.findViewById(R.id.showStepImage);
            TextView negative = dialogView.findViewById(R.id.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addStepDialog.dismiss();
                }
            });
            TextView selectStepImage = dialogView.findViewById(R.id.selectStepImage);
            selectStepImage.setOnClickListener(this);
        }

        TextView positive = dialogView.findViewById(R.id.positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStepAction(isEdit, index);
            }
        });

        showStepImage.setVisibility(View.GONE);
        // 编辑
        if (isEdit) {
            if (stepData != null && stepData.size() > 0) {
                stepTitle.setText(stepData.get(index).getTitle());
                stepTitle.setSelection(stepData.get(index).getTitle().length());
                // A stored local URI is shown in preference to the remote image.
                if (stepData.get(index).getImageUri() != null && !stepData.get(index).getImageUri().isEmpty()) {
                    ImageTool.setBitmap(this, stepData.get(index).getImageUri(), showStepImage);
                } else {
                    ImageTool.setPicasso(this, stepData.get(index).getImage(), showStepImage);
                }
            }
            showStepImage.setVisibility(View.VISIBLE);
            positive.setText("修 改");
        } else {
            showStepImage.setVisibility(View.GONE);
            positive.setText("添 加");
            stepTitle.setText("");
        }
        // Cleared after filling the dialog so addStepAction can tell whether an image was picked
        // in this session; editing without picking keeps the step's old image.
        stepUri = "";
        stepOss = "";
        alreadyEditPic = 0;
        Dialog.dialogShowStyle(this, addStepDialog);
    }

    /**
     * Validates the dialog: a title is always required, an image only when adding. On success it
     * updates or appends the step, increments step, refreshes the list, closes the dialog and
     * saves the draft.
     */
    private void addStepAction(boolean isEdit, int index) {
        stepTitle.setError(null);    // 先清空错误提示
        View focusView = null;
        boolean err = false;

        // 校验步骤说明文字是否为空
        if (TextUtils.isEmpty(stepTitle.getText().toString())) {
            stepTitle.setError("文案说明不能为空");
            focusView = stepTitle;
            err = true;
        } else if (!isEdit && (stepUri == null || stepUri.isEmpty()) && (stepOss == null || stepOss.isEmpty())) {
            Dialog.toast(this, "图片不能为空");
            focusView = stepTitle;
            err = true;
        }

        if (err) {
            // 请求焦点
            focusView.requestFocus();
        } else {
            // 添加
            if (isEdit) {
                stepData.get(index).setTitle(stepTitle.getText().toString());
                // 校验是否改变图片
                if (alreadyEditPic > step) {
                    stepData.get(index).setImage(stepOss);
                    if (stepUri != null && !stepUri.isEmpty()) {
                        stepData.get(index).setImageUri(stepUri);
                    } else {
                        stepData.get(index).setImageUri(null);
                    }
                }
            } else {
                AppData.StepBean stepBean = new AppData.StepBean();
                stepBean.setTitle(stepTitle.getText().toString());
                stepBean.setImage(stepOss);
                if (stepUri != null && !stepUri.isEmpty()) {
                    stepBean.setImageUri(stepUri);
                }
                stepData.add(stepBean);
            }
            // 刷新数据
            step++;
            stepAdapter.updateAdapter(stepData);
            // 关闭弹窗
            addStepDialog.dismiss();
            // 本地存储
            setSharedPreferences();
        }
    }

    /**
     * Copies every form field, the step list and logoOss into appData and saves it as JSON under
     * "appJson", the key onCreate reads back as a draft; apply() writes asynchronously.
     */
    private void setSharedPreferences() {
        if (appData != null) {
            appData.setApp_name(name.getText().toString());
            appData.setSimple(simple.getText().toString());
            appData.setDescribe(describe.getText().toString());
            appData.setDown_url(downUrl.getText().toString());
            appData.setInvite_code(inviteCode.getText().toString());
            appData.setStep_json(stepData);
            appData.setLogo(logoOss);

            SharedPreferences.Editor editor = spPost.edit();
            editor.putString("appJson", JSON.toJSONString(appData));
            editor.apply();
        }
    }

    /**
     * mode1 is sent as the "mode" parameter: "1" from nextStep, "2" from nextSave. A member with a
     * token is required; otherwise the login screen opens and nothing is sent.
     */
    private void storePostAction(String mode1) {
        // 校验登陆信息
        MemberData.MemberBean memberBean = Tools.getMemberData(this);
        if (memberBean == null || memberBean.getToken() == null) {
            Jump.login(this);
            return;
        }

        // 重置提示信息
        name.setError(null);
        simple.setError(null);
        describe.setError(null);

        // 校验数据
        View focusView = null;
        boolean err = false;
        // Checks run bottom to top so focusView ends on the first empty field in the order name,
        // simple, describe, while each empty field still gets its own error.
        if (TextUtils.isEmpty(describe.getText().toString())) {
            describe.setError("软件介绍不能为空");
            focusView = describe;
            err = true;
        }
        if (TextUtils.isEmpty(simple.getText().toString())) {
            simple.setError("软件标签不能为空");
            focusView = simple;
            err = true;
        }
        if (TextUtils.isEmpty(name.getText().toString())) {
            name.setError("软件名称不能为空");
            focusView = name;
            err = true;
        }

        if (err) {
            // 请求焦点
            focusView.requestFocus();
        } else {
            // logo或步骤文案为空
            if (logoOss == null || logoOss.isEmpty()) {
                Dialog.toast(this, "软件图标，LOGO不能为空");
                return ;
            }
            if (stepData == null || stepData.size() == 0) {
                Dialog.toast(this, "文案介绍不能为空");
                return ;
            }

            String downUrlStr = downUrl.getText().toString();

            // 请求数据
            String url = "http://api.service.example/member/store/addApp";    // 发布新软件

            Map<String, String> params = new HashMap<>();
            params.put("mode", mode1);
            params.put("logo", logoOss);
            params.put("app_name", name.getText().toString());
            params.put("simple", simple.getText().toString());
            params.put("describe", describe.getText().toString());
            params.put("invite_code", inviteCode.getText().toString());
            params.put("step_json", JSON.toJSONString(stepData));

            if (!downUrlStr.isEmpty() && !downUrlStr.startsWith("http")) {
                params.put("down_url", "http://" + downUrlStr);
            } else {
                params.put("down_url", downUrlStr);
            }

            // edit 编辑
            if (mode != null && mode.equals("edit")) {
                if (appData != null) params.put("app_id", appData.getApp_id());
                url = "http://api.service.example/member/store/editVersion";
            }

            NetUtils.post(url, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String json) {
                    StoreData storeData = JSON.parseObject(json, StoreData.class);
                    // On code 200 the server message is toasted and the screen closes; other codes
                    // show the server code and message through NetError.
                    if (storeData.getCode() == 200) {
                        Dialog.toast(PostStoreActivity.this, storeData.getMsg());
                        finish();
                    } else {
                        NetError.showError(PostStoreActivity.this, storeData.getCode(), storeData.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(PostStoreActivity.this, code);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Both pickers open ImageSelectActivity with the same extra; which launcher started it
        // decides whether the result fills the logo or the step dialog.
        switch (view.getId()) {
            case R.id.selectLogo:
            case R.id.showLogo:
                Intent logoIntent = new Intent(this, ImageSelectActivity.class);
                logoIntent.putExtra("mode", "storeuser");
                logoLauncher.launch(logoIntent);
                break;
            case R.id.selectStepImage:
                Intent stepIntent = new Intent(this, ImageSelectActivity.class);
                stepIntent.putExtra("mode", "storeuser");
                stepLauncher.launch(stepIntent);
                break;
            case R.id.addStep:
                showAddDialog(false, 0);
                break;
            case R.id.nextStep:
                // The draft is saved before validation, so a rejected submit still keeps the form.
                setSharedPreferences();
                storePostAction("1");
                break;
            case R.id.nextSave:
                setSharedPreferences();
                storePostAction("2");
                break;
        }
    }
}
