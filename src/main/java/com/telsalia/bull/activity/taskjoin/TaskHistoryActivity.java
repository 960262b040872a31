/*
 * Shows the member's task browsing history as a paged, pull-to-refresh list. Swipe gestures move
 * the page counter and call getListData, which posts uid and page. Error replies also end in
 * setAdapter, with null data, so they go through the same list and spinner handling as real
 * results. Tapping a row serializes that row's task to JSON and hands it to the task view screen.
 */
package com.telsalia.bull.activity.taskjoin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskListAdapter;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskHistoryActivity extends AppCompatActivity {

    private TaskListAdapter taskListAdapter;
    private ListView taskList;
    private List<TaskListData.ListBean> taskListData;
    private SwipeRefreshView swipeRefresh;

    /**
     * One-based page for the next request; raised before a load-more and lowered when a later page
     * brings nothing.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_history);
        Function.setStatusBarColor(TaskHistoryActivity.this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("历史浏览");
        taskList = findViewById(R.id.taskList);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole row object goes across as a JSON string under "taskJson" instead of an
                // id.
                final String taskJson = JSON.toJSONString(taskListData.get(position));
                final Intent intent = new Intent(TaskHistoryActivity.this, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                startActivity(intent);
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getListData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getListData();
            }
        });
        getListData();
    }

    /**
     * With no member or token it opens login and returns, and the page counter keeps whatever
     * value the swipe listener gave it.
     */
    private void getListData() {
        final MemberData.MemberBean memberData = Function.getMemberData(TaskHistoryActivity.this);

        if (memberData == null || memberData.getToken() == null) {
            Jump.login(TaskHistoryActivity.this);
            return;
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("uid", memberData.getUid());
        paramMap.put("page", String.valueOf(page));

        paramMap = Function.setTaskSign(paramMap);

        NetUtils.post("http://api.taskapp.example/api/task/historyPageList", paramMap, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String uuid) {

            }
            @Override
            public void onSuccess(String result) {
                TaskListData json = JSON.parseObject(result, TaskListData.class);
                // Non-200 replies and transport failures both show the error and then pass null to
                // setAdapter, so a failed load-more is handled like an empty page: loading is
                // marked ended and the page steps back.
                if (json.getCode() == 200) {
                    setAdapter(json.getData());
                } else {
                    NetError.showError(TaskHistoryActivity.this, json.getCode(), json.getMsg());
                    setAdapter(null);
                }
            }
            @Override
            public void onFailure(int code) {
                NetError.showError(TaskHistoryActivity.this, code);
                setAdapter(null);
            }
        });
    }

    /**
     * The first call builds the adapter with the "history" label whatever the data. After that,
     * page 1 replaces the list only when data is non-null, so a failed refresh keeps the rows
     * already shown. Other pages append, or on null or empty data mark the load end and undo the
     * page step, e.g. page 5 back to 4.
     */
    private void setAdapter(List<TaskListData.ListBean> data) {
        if (taskListAdapter == null) {
            taskListData = data;
            taskListAdapter = new TaskListAdapter(TaskHistoryActivity.this, taskListData, "history");
            taskList.setAdapter(taskListAdapter);
        } else {
            // Re-attaches the adapter if the list no longer has one.
            if (taskList.getAdapter() == null) {
                taskList.setAdapter(taskListAdapter);
            }
            if (page == 1) { // 刷新
                swipeRefresh.setRefreshing(false);
                if (data != null) {
                    taskListData = data;
                    taskListAdapter.updateAdapter(taskListData);
                }
            } else { // 加载
                swipeRefresh.setLoading(false);
                if (data == null || data.size() <= 0) {
                    swipeRefresh.setLoadEnd();
                    page--;
                } else {
                    taskListData.addAll(data);
                    taskListAdapter.updateAdapter(taskListData);
                }
            }
        }

        // Runs on every path, so the empty view follows the list after a replacement, an append or
        // a null first result.
        swipeRefresh.setEmpty(taskListData == null || taskListData.size() == 0);
    }

}
