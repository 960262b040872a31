/*
 * Lists the records of one task in three tabs (in progress, passed and failed), with
 * pull-to-refresh and page-by-page loading. The selected tab sets sort and page tracks the last
 * loaded page. getLogsData posts both with the task ID, and setAdapter either replaces the list on
 * page 1 or appends to it. Tapping a row opens ExamineViewActivity with that record as JSON,
 * read-only outside the in-progress tab, and a RESULT_OK return reloads page 1.
 */
package com.telsalia.bull.activity.taskexamine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.adapter.CommonAdapter;
import com.telsalia.bull.adapter.CommonViewHolder;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskLogsData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务接单记录：进行中 / 已通过 / 未通过。
 * extras：tid 任务ID，deposit 保证金，page 初始标签（ing、pass、fail）。
 */
public class TaskLogsActivity extends AppCompatActivity {

    private String tid;
    /**
     * The tab key, one of ing, pass or fail; it is sent to the server and also picks the row
     * labels.
     */
    private String sort = "ing";
    /**
     * The page last requested; load-more raises it before the request, and a failure or an empty
     * page lowers it again.
     */
    private int page = 1;

    private ListView logList;
    private SwipeRefreshView swipeRefresh;
    private LogsAdapter logsAdapter;
    /**
     * Backs the adapter; replaced when page 1 loads and appended to for later pages.
     */
    private List<TaskLogsData.LogsBean> logsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_logs);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("接单记录");

        tid = getIntent().getStringExtra("tid");
        String deposit = getIntent().getStringExtra("deposit");
        TextView depositTips = findViewById(R.id.depositTips);
        // The deposit note appears only for a positive number, e.g. "50.00" shows it and "0" hides
        // it.
        if (deposit != null && Function.isNumeric(deposit.replace(".", "")) && Float.parseFloat(deposit) > 0) {
            depositTips.setVisibility(View.VISIBLE);
            depositTips.setText("担保任务，保证金 " + deposit + " 元");
        } else {
            depositTips.setVisibility(View.GONE);
        }

        logList = findViewById(R.id.logList);
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaskLogsActivity.this, ExamineViewActivity.class);
                // Passes the whole record; ExamineViewActivity uses its log ID to fetch the
                // detail.
                intent.putExtra("taskLogsJson", JSON.toJSONString(logsData.get(position)));
                // 已通过、未通过的记录只查看
                if (!sort.equals("ing")) {
                    intent.putExtra("readonly", "1");
                }
                // Request code 0 matches the check in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getLogsData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getLogsData();
            }
        });

        RadioGroup logTabs = findViewById(R.id.logTabs);
        String intentPage = getIntent().getStringExtra("page");
        // The starting tab is checked before the listener is attached, so it does not fire a
        // request; the single first fetch happens at the end of onCreate.
        if ("pass".equals(intentPage)) {
            sort = "pass";
            logTabs.check(R.id.tabPass);
        } else if ("fail".equals(intentPage)) {
            sort = "fail";
            logTabs.check(R.id.tabFail);
        } else {
            logTabs.check(R.id.tabIng);
        }
        logTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tabPass) {
                    sort = "pass";
                } else if (checkedId == R.id.tabFail) {
                    sort = "fail";
                } else {
                    sort = "ing";
                }
                // Changing tabs starts again from page 1, which replaces the list.
                page = 1;
                getLogsData();
            }
        });

        // Without tid no request is made, although the tabs and refresh are already wired.
        if (tid == null) {
            Dialog.toast(this, "任务ID不存在！");
            return;
        }
        getLogsData();
    }

    private void getLogsData() {
        MemberData.MemberBean member = Function.getMemberData(this);
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", member.getUid());
        params.put("task_id", tid);
        params.put("page", String.valueOf(page));
        params.put("sort", sort);
        NetUtils.post("http://api.service.example/api/task/logPageList", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                TaskLogsData result = JSON.parseObject(response, TaskLogsData.class);
                if (result.getCode() == 200) {
                    setAdapter(result.getData());
                } else {
                    setLoadFailed();
                    NetError.showError(TaskLogsActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                setLoadFailed();
                NetError.showError(TaskLogsActivity.this, code);
            }
        });
    }

    private void setLoadFailed() {
        // A failed later page keeps the loaded rows and steps page back, e.g. from 3 to 2, so the
        // next load-more asks for page 3 again; a failed first page clears the list.
        if (page > 1 && logsAdapter != null) {
            swipeRefresh.setLoading(false);
            page--;
        } else {
            setAdapter(null);
        }
    }

    private void setAdapter(List<TaskLogsData.LogsBean> data) {
        // The first response creates the adapter, whatever the page number.
        if (logsAdapter == null) {
            logsData = data;
            logsAdapter = new LogsAdapter(this, logsData);
            logList.setAdapter(logsAdapter);
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
            logsData = data;
            logsAdapter.updateAdapter(logsData);
        } else {
            swipeRefresh.setLoading(false);
            // An empty later page marks the end of the list and steps page back.
            if (data == null || data.isEmpty()) {
                swipeRefresh.setLoadEnd();
                page--;
            } else {
                logsData.addAll(data);
                logsAdapter.updateAdapter(logsData);
            }
        }
        // The empty state shows whenever there are no rows, including after a failed first page.
        swipeRefresh.setEmpty(logsData == null || logsData.isEmpty());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            page = 1;
            getLogsData();
        }
    }

    /**
     * 接单记录一行
     */
    private class LogsAdapter extends CommonAdapter<TaskLogsData.LogsBean> {

        LogsAdapter(Context context, List<TaskLogsData.LogsBean> list) {
            super(context, list, R.layout.item_task_examine);
        }

        @Override
        protected void setItemValue(CommonViewHolder holder, TaskLogsData.LogsBean item, int position) {
            ImageTool.setChatAvatar(mContext, item.getU_app_code(), item.getU_uid(), (ImageView) holder.getItemView(R.id.avatar));
            holder.setText(R.id.info, "接单用户: UID" + item.getU_uid());
            // The labels follow the tab selected when the row is bound.
            switch (sort) {
                case "pass":
                    holder.setText(R.id.user, "已通过");
                    holder.setText(R.id.time, item.getExamine_time() == null ? "" : "于 " + item.getExamine_time() + " 审核");
                    break;
                case "fail":
                    // A failed record with no reason is shown as timed out or cancelled.
                    holder.setText(R.id.user, "未通过：" + (item.getExamine_text() == null ? "超时或取消" : item.getExamine_text()));
                    holder.setText(R.id.time, item.getExamine_time() == null ? "" : "于 " + item.getExamine_time() + " 审核");
                    break;
                default:
                    // A present ext_time marks a record as submitted and awaiting review, so the
                    // row shows the review deadline; without it the row shows the submission time
                    // limit in hours.
                    holder.setText(R.id.user, item.getExt_time() == null ? "进行中" : "已提交，待审核");
                    holder.setText(R.id.time, item.getExt_time() == null ? "请在 " + item.getRefer_hour() + " 小时内提交" : "请在 " + item.getExt_time() + " 前审核");
                    break;
            }
        }
    }
}
