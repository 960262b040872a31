/*
 * Shows one of the user's own apps. The list entry arrives as StoreData.DataBean JSON in the
 * intent, and its logo, name, tags, status and dates are shown at once. A request for the version
 * details then fills in the description and the numbered, illustrated steps. The mode extra
 * decides whether an edit button appears. Pressing it hands the same entry, serialised again, to
 * PostStoreActivity in edit mode and closes this screen.
 */
package com.telsalia.bull.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的应用详情（我的应用列表点击进入）。
 * appJson：StoreData.DataBean；mode：edit（等待审核 / 审核失败，可修改后重新提交）或 view（只查看）。
 * 介绍和图文步骤从 member/store/info {app_version_id} 读取（有审核中的版本时读审核版本）。
 */
public class AppViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set once in onCreate and known to be non-null after its check there; getAppInfo and onClick
     * both read it.
     */
    private StoreData.DataBean appData;
    /**
     * Only the exact string "edit" shows the edit button; any other value, including null, hides
     * it.
     */
    private String mode;
    /**
     * Kept as fields because the network callback fills them after onCreate has returned.
     */
    private TextView describe;
    private LinearLayout stepBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_app_view);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.whiteColor)
                .navigationBarColor(R.color.whiteColor)
                .init();

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setBackground(R.color.whiteColor);
        toolbar.setTitleBold();
        toolbar.setTitle("应用详情");

        String appJson = getIntent().getStringExtra("appJson");
        // parseObject is called only when the extra exists, so the null check below covers both a
        // missing extra and a null parse result.
        if (appJson != null) {
            appData = JSON.parseObject(appJson, StoreData.DataBean.class);
        }
        if (appData == null) {
            Dialog.toast(this, "数据丢失，请返回重试！");
            // Returning right after finish() keeps the view setup below from running with no
            // entry.
            finish();
            return;
        }
        mode = getIntent().getStringExtra("mode");

        ImageView logo = findViewById(R.id.logo);
        TextView name = findViewById(R.id.name);
        TextView simple = findViewById(R.id.simple);
        TextView payStatus = findViewById(R.id.payStatus);
        TextView date = findViewById(R.id.date);
        describe = findViewById(R.id.describe);
        stepBox = findViewById(R.id.stepBox);
        TextView editBtn = findViewById(R.id.editBtn);

        ImageTool.setPicasso(this, appData.getLogo(), logo);
        name.setText(appData.getApp_name());
        simple.setText(appData.getSimple());
        payStatus.setText(statusText(appData.getStatus()));
        // With an expiry value the text has two lines, creation then expiry. With expire_time null
        // or empty, only the creation line is shown.
        if (appData.getExpire_time() != null && !appData.getExpire_time().isEmpty()) {
            date.setText("创建时间：" + appData.getCreate_time() + "\n到期时间：" + appData.getExpire_time());
        } else {
            date.setText("创建时间：" + appData.getCreate_time());
        }
        // The entry's own description shows at once; setInfo replaces it when the version reply
        // carries one.
        if (appData.getDescribe() != null) {
            describe.setText(appData.getDescribe());
        }

        if ("edit".equals(mode)) {
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setOnClickListener(this);
        } else {
            editBtn.setVisibility(View.GONE);
        }
        // Runs last, after describe and stepBox are assigned, since its callback writes into both.
        getAppInfo();
    }

    /**
     * Maps the status string to a label. Null gives the awaiting-payment label, "1" to "6" each
     * have their own label, and every other value falls to the expired label.
     */
    private String statusText(String status) {
        if (status == null) return "等待支付";
        switch (status) {
            case "1":
                return "已经上架";
            case "2":
                return "暂停当中";
            case "3":
                return "等待续费";
            case "4":
                return "等待审核";
            case "5":
                return "审核失败";
            case "6":
                return "违规冻结";
            default:
                return "已经过期";
        }
    }

    /** 读取版本详情：介绍与图文步骤 */
    private void getAppInfo() {
        // Prefers the version under review. For example, app_version_id "12" with audit "15"
        // requests 15, and audit "0" or null requests 12.
        String versionId = appData.getApp_version_id();
        if (appData.getAudit_app_version_id() != null && !appData.getAudit_app_version_id().equals("0")) {
            versionId = appData.getAudit_app_version_id();
        }
        // If the chosen id is null, empty or "0", no request is sent and the step area keeps its
        // layout content.
        if (versionId == null || versionId.isEmpty() || versionId.equals("0")) return;

        Map<String, String> params = new HashMap<>();
        params.put("app_version_id", versionId);
        NetUtils.post("http://api.service.example/member/store/info", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                AppData info = JSON.parseObject(json, AppData.class);
                // A reply whose code isn't 200 shows the server's message. A null parse shows
                // nothing at all.
                if (info != null && info.getCode() == 200) {
                    if (info.getData() != null) setInfo(info.getData());
                } else if (info != null) {
                    NetError.showError(AppViewActivity.this, info.getCode(), info.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AppViewActivity.this, code);
            }
        });
    }

    /**
     * Clears the step area before adding rows, so a null step list leaves it empty. Each step
     * becomes one inflated row titled with its 1-based position; the second step, for example,
     * reads "2，" followed by its title. Its uploaded image is loaded through ImageTool.
     */
    private void setInfo(AppData.DataBean info) {
        if (info.getDescribe() != null) describe.setText(info.getDescribe());
        List<AppData.StepBean> steps = info.getStep_json();
        stepBox.removeAllViews();
        if (steps == null) return;
        for (int i = 0; i < steps.size(); i++) {
            View item = View.inflate(this, R.layout.item_store_app_step, null);
            TextView stepTitle = item.findViewById(R.id.stepTitle);
            ImageView stepImage = item.findViewById(R.id.stepImage);
            stepTitle.setText((i + 1) + "，" + steps.get(i).getTitle());
            ImageTool.setPicasso(this, steps.get(i).getImage(), stepImage);
            stepBox.addView(item);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.editBtn) {
            Intent intent = new Intent(this, PostStoreActivity.class);
            intent.putExtra("mode", "edit");
            intent.putExtra("appJson", JSON.toJSONString(appData));
            // The edit screen gets the entry as it arrived in the intent. The description fetched
            // by setInfo is not written back into appData.
            startActivity(intent);
            // Closing here keeps this copy of the details off the back stack behind the edit
            // screen.
            finish();
        }
    }
}
