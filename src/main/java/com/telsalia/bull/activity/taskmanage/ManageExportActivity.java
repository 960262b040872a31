/*
 * Shows the data export screen for the task whose id arrives in the "tid" extra. Tapping the
 * output button posts that id with mode "make" to the export endpoint. On success, the returned
 * message is shown as the download link and the icon changes. The open and copy buttons read the
 * link back from the dataUrl text view, which is the only place it is kept. Without a tid the
 * screen toasts and closes before any views are bound.
 */
package com.telsalia.bull.activity.taskmanage;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.forum.ForumAttachData;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务后台-数据导出界面
 */

public class ManageExportActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView dataImage;
    private TextView dataUrl, output;
    private String tid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_export);

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("数据导出");

        // Listeners are attached only inside the non-null branch, so all later click handling and
        // requests run with tid set and the view fields bound.
        tid = getIntent().getStringExtra("tid");
        if (tid != null) {
            dataImage = (ImageView) findViewById(R.id.dataImage);
            dataUrl = (TextView) findViewById(R.id.dataUrl);
            output = (TextView) findViewById(R.id.output);
            TextView open = (TextView) findViewById(R.id.open);
            TextView copy = (TextView) findViewById(R.id.copy);

            open.setOnClickListener(this);
            copy.setOnClickListener(this);
            output.setOnClickListener(this);

        } else {
            Dialog.toast(this, "任务ID获取失败，返回重试！");
            finish();
        }
    }

    private void getExportInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        NetUtils.post("http://task.example/plugin.php?id=yz_api:export", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(ManageExportActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String data) {
                ForumAttachData attachData = JSON.parseObject(data, ForumAttachData.class);
                if (attachData != null) {
                    attachData.getList();
                }
            }
        });
    }

    //导出数据
    private void dataExport() {
        // The label is saved before onBefore replaces it with "文件生成中", so both failure paths can
        // restore whatever text the button had.
        final CharSequence outputText = output.getText();
        Map<String, String> params = new HashMap<>();
        params.put("mode", "make");
        params.put("tid", tid);
        NetUtils.post("http://task.example/plugin.php?id=yz_api:export", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // Disabling the button blocks a second export while one is in flight. Only the
                // failure paths enable it again, so after a success it stays disabled for the rest
                // of this screen's life.
                output.setEnabled(false);
                output.setText("文件生成中");
            }

            @Override
            public void onFailure(int errorCode) {
                output.setEnabled(true);
                output.setText(outputText);
                NetError.showError(ManageExportActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String data) {
                ResponseBean bean = JSON.parseObject(data, ResponseBean.class);
                // A code of "success" means the message field carries the file link. Any other
                // code is treated as an error, and its message is shown through NetError.showMsg.
                if (bean.getCode().equals("success")) {
                    output.setText("成功导出");
                    dataUrl.setVisibility(View.VISIBLE);
                    // Filling dataUrl is what lets the open and copy actions below do anything.
                    dataUrl.setText(bean.getMsg());
                    dataImage.setImageResource(R.drawable.task_manage_output);
                } else {
                    output.setEnabled(true);
                    output.setText(outputText);
                    NetError.showMsg(ManageExportActivity.this, bean.getCode(), bean.getMsg());
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open:
                // Empty text means no export has succeeded on this screen yet, so the user is
                // asked to generate one instead of opening an empty address.
                if (dataUrl.getText() != null && !dataUrl.getText().toString().isEmpty()) {
                    Jump.systemBrowser(this, dataUrl.getText().toString());
                } else {
                    Dialog.toast(this, "没有链接，请先生成");
                }
                break;
            case R.id.copy:
                if (dataUrl.getText() != null && !dataUrl.getText().toString().isEmpty()) {
                    Tools.copyData(this, dataUrl.getText().toString());
                } else {
                    Dialog.toast(this, "没有数据，请先生成");
                }
                break;
            case R.id.output:
                // Each tap starts a new export request; the disabled state set in onBefore is what
                // stops further taps.
                dataExport();
                break;
        }
    }
}
