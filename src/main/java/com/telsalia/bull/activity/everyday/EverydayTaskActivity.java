/*
 * Lists the day's tasks (cycle "2") page by page and lets the user either go and do a task or
 * claim its reward. onResume reloads page 1 whenever the screen returns, so statuses changed on
 * other screens show up. Swipe refresh and load-more both move the shared page counter, and
 * setAdapter uses it to decide whether to replace or append. A tap reads user_task_status: "1"
 * routes by activity_type to a screen or a reward video, "3" claims the reward, and any other
 * value shows a done message. A finished video claims the reward for the row stored in
 * currentPosition, and every successful claim reloads page 1.
 */
package com.telsalia.bull.activity.everyday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.AssetsActivity;
import com.telsalia.bull.activity.app.GameListActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.user.UserNewAdapter;
import com.telsalia.bull.activity.user.UserNewData;
import com.telsalia.bull.activity.welcome.RewardVideoActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每日任务：member/activity/list {cycle:2} 列出今天的任务，完成后 member/activity/drawReward 领取奖励。
 * 和新人任务（UserNewActivity，cycle:1）同一套数据与列表。
 */
public class EverydayTaskActivity extends AppCompatActivity {

    /** 每日循环的任务 */
    private static final String CYCLE_DAILY = "2";

    /**
     * Starts at 1. It goes back down by one when a load-more returns nothing.
     */
    private int page = 1;
    /**
     * The rows shown by the adapter. The click handler and drawReward index into this list, so it
     * has to stay in step with what the adapter shows.
     */
    private List<UserNewData.DataBean> taskData;
    private UserNewAdapter taskAdapter;
    private ListView taskList;
    private SwipeRefreshView swipeRefresh;
    /**
     * Set on every tap, so the video callback knows which row to claim for.
     */
    private int currentPosition;

    // 激励视频回调：看完即可领取
    private ActivityResultLauncher<Intent> videoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday_task);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("每日任务");

        // AndroidX needs the launcher registered before the activity starts, which is why this is
        // done in onCreate.
        videoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any other result, such as the user backing out of the video, only shows
                        // a toast and claims nothing.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            drawReward(currentPosition);
                        } else {
                            Dialog.toast(EverydayTaskActivity.this, "无视频？");
                        }
                    }
                });

        taskList = findViewById(R.id.taskList);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentPosition = position;
                // Rows exist only when taskData holds items, so the position indexes this list.
                UserNewData.DataBean item = taskData.get(position);
                if ("1".equals(item.getUser_task_status())) {
                    // 去完成
                    String type = item.getActivity_type() == null ? "" : item.getActivity_type();
                    switch (type) {
                        case "1":
                            // 资产页面
                            MemberData.MemberBean data = Function.getMemberData(EverydayTaskActivity.this);
                            // The assets screen needs a token; without one the user is sent to
                            // sign in.
                            if (data != null && data.getToken() != null) {
                                startActivity(new Intent(EverydayTaskActivity.this, AssetsActivity.class));
                            } else {
                                Jump.login(EverydayTaskActivity.this);
                            }
                            break;
                        case "2":
                            // 任务大厅
                            startActivity(new Intent(EverydayTaskActivity.this, TaskListActivity.class));
                            break;
                        case "3":
                            // 游戏列表
                            startActivity(new Intent(EverydayTaskActivity.this, GameListActivity.class));
                            break;
                        default:
                            // 激励视频
                            Intent intent = new Intent(EverydayTaskActivity.this, RewardVideoActivity.class);
                            // The reward video screen is told to run in mode "user".
                            intent.putExtra("mode", "user");
                            videoLauncher.launch(intent);
                            break;
                    }
                } else if ("3".equals(item.getUser_task_status())) {
                    // 领取奖励
                    drawReward(position);
                } else {
                    Dialog.toast(EverydayTaskActivity.this, "今日已完成，明天再来！");
                }
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the list instead of appending to
                // it.
                page = 1;
                getTaskData();
            }

            @Override
            public void onLoadMore() {
                // Advanced before the fetch. setAdapter takes it back down if the page comes back
                // empty.
                page++;
                getTaskData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从任务页回来时刷新状态
        page = 1;
        getTaskData();
    }

    private void getTaskData() {
        Map<String, String> map = new HashMap<>();
        // Always the daily cycle; the other cycle value belongs to the new-user task list.
        map.put("cycle", CYCLE_DAILY);
        map.put("page", String.valueOf(page));
        NetUtils.post("http://task.service.example/member/activity/list", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {
            }

            @Override
            public void onFailure(int status) {
                NetError.showError(EverydayTaskActivity.this, status);
                // Failures also go through setAdapter(null), so the refresh and loading indicators
                // stop and the empty state is updated.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String result) {
                UserNewData item = JSON.parseObject(result, UserNewData.class);
                if (item != null && item.getCode() == 200) {
                    // Only code 200 counts as success. Other codes are reported and handled like
                    // an empty page.
                    setAdapter(item.getData());
                } else {
                    if (item != null) {
                        NetError.showError(EverydayTaskActivity.this, item.getCode(), item.getMsg());
                    }
                    setAdapter(null);
                }
            }
        });
    }

    /**
     * Handles three cases. The very first call creates the adapter whatever the page is, and
     * doesn't touch the indicators. Page 1 replaces the list. Later pages append, or else mark the
     * end and step the page back. For example, if load-more asks for page 2 and gets nothing, page
     * returns to 1, so the next load-more asks for page 2 again.
     */
    private void setAdapter(List<UserNewData.DataBean> data) {
        if (taskAdapter == null) {
            taskData = data;
            taskAdapter = new UserNewAdapter(this, taskData);
            taskList.setAdapter(taskAdapter);
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
            taskData = data;
            taskAdapter.updateAdapter(taskData);
        } else {
            swipeRefresh.setLoading(false);
            if (data != null && data.size() > 0) {
                // Appends to taskData itself, and the adapter is then given the same list.
                taskData.addAll(data);
                taskAdapter.updateAdapter(taskData);
            } else {
                swipeRefresh.setLoadEnd();
                page--;
            }
        }
        // The empty state shows whenever there is no list or the list has no items.
        swipeRefresh.setEmpty(taskData == null || taskData.size() == 0);
    }

    // 领取任务奖励
    private void drawReward(int position) {
        // Claiming needs a token; without one the user is sent to sign in and nothing is posted.
        MemberData.MemberBean data = Function.getMemberData(this);
        if (data == null || data.getToken() == null) {
            Jump.login(this);
            return;
        }
        // The position comes from a tap or from currentPosition, and the list may have reloaded
        // since then, so it is range-checked before use.
        if (taskData == null || position >= taskData.size()) return;

        Map<String, String> map = new HashMap<>();
        // Only the task's activity_id is sent.
        map.put("activity_id", taskData.get(position).getActivity_id());
        NetUtils.post("http://task.service.example/member/activity/drawReward", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {
            }

            @Override
            public void onFailure(int status) {
                NetError.showError(EverydayTaskActivity.this, status);
            }

            @Override
            public void onSuccess(String result) {
                MsgResult msg = JSON.parseObject(result, MsgResult.class);
                // The code is a nullable Integer and is null-checked before being compared with
                // 200, so a missing code can't throw when unboxed.
                if (msg != null && msg.getCode() != null && msg.getCode() == 200) {
                    Dialog.toast(EverydayTaskActivity.this, msg.getMsg());
                    // Reloads page 1 so the claimed task shows its new status.
                    page = 1;
                    getTaskData();
                } else if (msg != null) {
                    // A missing code is reported as 0, together with the message.
                    NetError.showError(EverydayTaskActivity.this, msg.getCode() == null ? 0 : msg.getCode(), msg.getMsg());
                }
            }
        });
    }
}
