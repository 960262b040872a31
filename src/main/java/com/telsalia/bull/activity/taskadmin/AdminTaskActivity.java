/*
 * Shows the queue of tasks awaiting audit, filtered by a tab and fetched page by page. Selecting a
 * tab, pulling to refresh or scrolling for more calls getListData. getListData fetches a page for
 * the current mode, then replaces or appends taskListData before setAdapter renders it. Each
 * successful fetch also calls getDataCount, which puts the pending count and the first listed
 * task's waiting time into the toolbar title. Opening a task starts the audit detail screen, and a
 * successful result removes that task from the list locally.
 */
package com.telsalia.bull.activity.taskadmin;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskListAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.MyListView;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class AdminTaskActivity extends AppCompatActivity implements View.OnClickListener {

    private CommonToolbar toolbar;
    private MyListView taskList;
    private TaskListAdapter taskListAdapter;
    private List<TaskRewardData> taskListData;

    /**
     * Filter sent with each list request; the tab group sets it to "all", "odd", "even" or "fast".
     */
    private String mode = "all";
    private int page = 1;
    /**
     * Index into taskListData of the task last opened, used to drop that task after the audit
     * screen reports success.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_task);
        Function.setStatusBarColor(this, "FULLSCREEN");

        toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("审核列表");

        taskList = (MyListView) findViewById(R.id.taskList);
        taskList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getListData(false);
                // The count is requested here as well as from getListData's success callback.
                getDataCount();
            }

            @Override
            public void setLoading() {
                page++;
                getListData(true);
            }
        });
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one higher than taskListData indices, so tapping position 1
                // opens element 0.
                realPosition = position - 1;
                Intent intent = new Intent(AdminTaskActivity.this, AdminViewActivity.class);
                intent.putExtra("openType", "audit");
                intent.putExtra("tid", taskListData.get(realPosition).getTid());
                startActivityForResult(intent, 0);
            }
        });

        RadioGroup group = (RadioGroup) findViewById(R.id.tabAuditGroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.tabAll:
                        mode = "all";
                        break;
                    case R.id.tabOdd:
                        mode = "odd";
                        break;
                    case R.id.tabEven:
                        mode = "even";
                        break;
                    case R.id.tabFast:
                        mode = "fast";
                        break;
                }

                // Any tab change starts over at page 1 and replaces the current rows.
                page =1;
                getListData(false);
            }
        });
        RadioButton tabAll = (RadioButton) findViewById(R.id.tabAll);
        // Checking the default tab goes through the group's listener above, which is where the
        // initial list load is requested.
        tabAll.setChecked(true);

    }

    private void getListData(final boolean isLoading) {
        Request request = new Request.Builder()
                .url("http://host.example/plugin.php?id=yz_task:index&ac=list&page=" + page + "&order=audit&mode=" + mode)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A failed load-more steps the page back so a retry requests the same page.
                if (isLoading) {
                    page--;
                }
                // setAdapter is called even on failure so the refresh or load indicator is ended.
                setAdapter(isLoading);
                Toast.makeText(AdminTaskActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                // Each successful page load also refreshes the pending count shown in the title.
                getDataCount();
                // Load-more appends the new page; otherwise the parsed list replaces the old one.
                if (isLoading) {
                    List<TaskRewardData> newData = JSON.parseArray(json, TaskRewardData.class);
                    taskListData.addAll(newData);
                } else {
                    taskListData = JSON.parseArray(json, TaskRewardData.class);
                }
                setAdapter(isLoading);
            }
        });
    }

    private void getDataCount() {
        Request request = new Request.Builder()
                .url("http://host.example/plugin.php?id=yz_task:index&ac=list&page=" + page + "&order=audit&t=count")
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String json) throws IOException {
                MessageEntity entity = JSON.parseObject(json, MessageEntity.class);
                // The title only changes when the server answers "success" and at least one task
                // is listed, because the waiting time is measured from the first task.
                if (entity.getMessageval().equals("success")) {
                    if (taskListData != null && taskListData.size() > 0) {
                        // minutes elapsed since the first listed task's dateline
                        long now = Calendar.getInstance().getTimeInMillis() / 1000;
                        int dateTime = Integer.valueOf(taskListData.get(0).getDateline());
                        long timeLow = now - dateTime;
                        timeLow = timeLow / 60;

                        // The pending count comes from the message string; the waiting time is in
                        // whole minutes.
                        toolbar.setTitle("待审(" + entity.getMessagestr() + "个)，已等待(" + timeLow + "分)");
                    } else {
                        Log.d("tag", "onSuccess: ?");
                    }

                }
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    private void setAdapter(boolean isLoading) {
        // The first call builds the empty placeholder and the adapter. Later calls only update the
        // data and end the matching indicator.
        if (taskListAdapter == null) {
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(layoutParams);
            ViewGroup viewGroup = (ViewGroup) taskList.getParent();
            viewGroup.addView(emptyView);
            taskList.setEmptyView(emptyView);

            taskListAdapter = new TaskListAdapter(this, taskListData, "reward");
            taskList.setAdapter(taskListAdapter);
        } else {
            taskListAdapter.updateAdapter(taskListData, "reward");
            if (isLoading) {
                taskList.setLoadComplete();
            } else {
                taskList.setRefreshComplete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any OK result from the audit screen removes the opened task from the local list without
        // asking the server again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            taskListData.remove(realPosition);
            taskListAdapter.updateAdapter(taskListData, "reward");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
        }
    }
}
