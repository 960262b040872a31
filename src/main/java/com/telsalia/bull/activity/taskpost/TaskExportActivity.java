/*
 * Turns a task's data into a downloadable export file and lets the user open or copy a link to it.
 * The task id arrives as the intent extra tid; without it the screen closes before any view is
 * bound. Tapping output calls dataExport, which asks the server to build an Excel file and shows
 * the returned link in dataUrl. The open button reads that same dataUrl text, so it only works
 * after a successful export. The copy button instead builds its own signed URL from the logged-in
 * member's uid, copies it to the clipboard and opens it.
 */
package com.telsalia.bull.activity.taskpost;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.forum.AttachData;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

public class TaskExportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set once from the intent in onCreate and sent as the task id in every request this screen
     * makes.
     */
    private String tid;
    private ImageView dataImage;
    private TextView dataUrl, output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_export);

        // 顶部栏
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("数据导出");

        // 获取任务ID
        tid = getIntent().getStringExtra("tid");
        // The views and listeners are bound only on this branch; the else branch finishes before
        // any click can reach onClick.
        if (tid != null) {
            dataImage = findViewById(R.id.dataImage);
            dataUrl = findViewById(R.id.dataUrl);
            output = findViewById(R.id.output);
            TextView open = findViewById(R.id.open);
            TextView copy = findViewById(R.id.copy);

            open.setOnClickListener(this);
            copy.setOnClickListener(this);
            output.setOnClickListener(this);
        } else {
            Dialog.toast(this, "任务ID获取失败，返回重试！");
            finish();
        }
    }


    /**
     * 获取导出信息
     */
    private void getExportInfo() {
        String url = "http://api.tasksite.example/plugin.php?id=yz_api:export";
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                AttachData exportJson = JSON.parseObject(response, AttachData.class);
                if (exportJson != null) {
                    exportJson.getData();
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(TaskExportActivity.this, code);
            }
        });
    }


    /**
     * 数据导出
     */
    private void dataExport() {
        // Sends mode=excel with the task id; on code 200 the response's msg field holds the file
        // link.
        String url = "http://api.tasksite.example/plugin.php?id=yz_api:export";
        Map<String, String> params = new HashMap<>();
        params.put("mode", "excel");
        params.put("tid", tid);
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // Disabling the button before the request prevents a second export while one is in
                // progress.
                output.setEnabled(false);
                output.setText("文件生成中");
            }

            @Override
            public void onSuccess(String response) {
                MsgResult resultJson = JSON.parseObject(response, MsgResult.class);
                // On success the button stays disabled, so each visit to the screen exports at
                // most once.
                if (resultJson.getCode() == 200) {
                    output.setText("成功导出");
                    dataUrl.setVisibility(View.VISIBLE);
                    dataUrl.setText(resultJson.getMsg());
                    dataImage.setImageResource(R.drawable.task_manage_output);
                } else {
                    // Server errors and network failures re-enable the button so the user can try
                    // again.
                    output.setEnabled(true);
                    NetError.showError(TaskExportActivity.this, resultJson.getCode(), resultJson.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                output.setEnabled(true);
                NetError.showError(TaskExportActivity.this, code);
            }
        });

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.output: //数据导出
                dataExport();
                break;
            case R.id.open: // 浏览器打开
                // dataUrl is empty until dataExport succeeds, so this check is what stops an empty
                // link from reaching the browser.
                if (dataUrl.getText() != null && !dataUrl.getText().toString().isEmpty()) {
                    Jump.systemBrowser(this, dataUrl.getText().toString());
                } else {
                    Dialog.toast(this, "没有链接，请先生成");
                }
                break;
            case R.id.copy: // 复制链接
                MemberData.MemberBean member = ((MyApplication) getApplication()).getMemberData();
                // Requires a logged-in member with a token; otherwise the user is sent to login
                // and nothing is copied.
                if (member != null && member.getToken() != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("mode", "url");
                    params.put("task_id", tid);
                    params.put("uid", member.getUid());
                    // The signature is computed over exactly mode, task_id and uid, the same three
                    // values appended to the link below.
                    Map<String, String> taskSign = Function.setTaskSign(params);
                    // The query string repeats the signed values by hand and adds the signature
                    // taken from the signed map, so changing one parameter means changing both.
                    String link = "http://api.tasksite.example/plugin.php?id=yz_api:export" +
                            "&mode=url" +
                            "&task_id=" + tid +
                            "&uid=" + member.getUid() +
                            "&signature=" + taskSign.get("signature");
                    // The link is copied to the clipboard first and then opened in the system
                    // browser.
                    Tools.copyData(this, link);
                    Jump.systemBrowser(this, link); // 浏览器打开
                } else {
                    Jump.login(this);
                }
                break;
        }
    }
}
