/*
 * Shows the member's posted tasks for one tab, chosen by the mode argument, with pull-to-refresh
 * and paging, and routes taps by mode. newInstance stores the mode in the arguments; onCreateView
 * reads it back, and onViewCreated wires the tap and load listeners, then loads page 1. getData
 * posts uid, page and mode (as sort) and hands the returned list to setAdapter. setAdapter
 * replaces or appends to taskData depending on page. realPosition remembers the tapped row so that
 * onActivityResult can patch that task in place when the management screen returns.
 */
package com.telsalia.bull.activity.taskpost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 放单管理列表：mode run 进行中 / examine 待审核 / stop 已暂停 / end 已结束 / select 选择任务 / all 选择模板
 */
public class ManageTaskFragment extends Fragment {

    private Context mContext;
    /**
     * Default used when no mode argument is given; it is also sent as the sort parameter.
     */
    private String mode = "run";
    private ListView manageList;
    private SwipeRefreshView swipeRefresh;
    private ManageTaskAdapter taskManageAdapter;
    private List<TaskListData.ListBean> taskData;
    /**
     * Index into taskData of the last tapped row; onActivityResult checks it against the list size
     * before patching that row.
     */
    private int realPosition;
    /**
     * 1-based page; reset to 1 on refresh, incremented before a load-more and rolled back when
     * that page comes back empty.
     */
    private int page = 1;

    public static ManageTaskFragment newInstance(String mode) {
        Bundle args = new Bundle();
        args.putString("mode", mode);
        ManageTaskFragment fragment = new ManageTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        // Only a non-null argument replaces the default, so a missing key keeps "run".
        if (bundle != null && bundle.getString("mode") != null) {
            mode = bundle.getString("mode");
        }
        View view = View.inflate(mContext, R.layout.fragment_task_manage, null);
        manageList = view.findViewById(R.id.manageList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                TaskListData.ListBean task = taskData.get(realPosition);
                // The whole task is serialized, so the selection host and the management screen
                // get every field without another request.
                String taskDataJson = JSON.toJSONString(task);
                // Both selection modes share this path; under any other host activity the tap does
                // nothing.
                if (mode.equals("select") || mode.equals("all")) {
                    // 选择任务/模板：交给宿主返回结果
                    if (getActivity() instanceof ManageTaskActivity) {
                        ((ManageTaskActivity) getActivity()).toSelectTask(taskDataJson);
                    }
                } else if (mode.equals("examine")) {
                    // 审核中、未通过的任务只看详情（详情页按状态提示）
                    Intent intent = new Intent(mContext, TaskViewActivity.class);
                    intent.putExtra("tid", task.getTask_id());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ManageViewActivity.class);
                    intent.putExtra("taskDataJson", taskDataJson);
                    // Request code 0 is matched in onActivityResult to update the tapped row from
                    // the returned totals.
                    startActivityForResult(intent, 0);
                }
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes setAdapter replace the list instead of appending to
                // it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request; setAdapter steps it back if nothing comes
                // back.
                page++;
                getData();
            }
        });
        getData();
    }

    /**
     * 获取我发布的任务
     */
    public void getData() {
        MemberData.MemberBean member = Function.getMemberData(mContext);
        // Without a token no request is sent and the login screen opens; the list keeps what it
        // already shows.
        if (member == null || member.getToken() == null) {
            Jump.login(mContext);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", member.getUid());
        params.put("page", String.valueOf(page));
        params.put("sort", mode);
        // mode goes out as sort, so the server filters by the same tab value this fragment was
        // created with.
        NetUtils.post("http://api.service.example/api/task/myPageList", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                TaskListData result = JSON.parseObject(response, TaskListData.class);
                // Any code other than 200 clears the list through setAdapter(null) and shows the
                // server message.
                if (result.getCode() == 200) {
                    setAdapter(result.getData());
                } else {
                    setAdapter(null);
                    NetError.showError(mContext, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                // A transport failure takes the same null path, so the refresh or load-more
                // indicator is still stopped once the adapter exists.
                setAdapter(null);
                NetError.showError(mContext, code);
            }
        });
    }

    private void setAdapter(List<TaskListData.ListBean> data) {
        // The first response creates the adapter with whatever came back, even null, whatever the
        // page.
        if (taskManageAdapter == null) {
            taskData = data;
            taskManageAdapter = new ManageTaskAdapter(mContext, taskData, this);
            manageList.setAdapter(taskManageAdapter);
        } else {
            // Page 1 replaces the backing list reference rather than merging into it.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                taskData = data;
                taskManageAdapter.updateAdapter(taskData);
            } else {
                swipeRefresh.setLoading(false);
                // An empty later page means no more data: load-more is ended and page rolls back.
                // For example, an empty page 3 returns page to 2, so the next load-more asks for
                // page 3 again.
                if (data == null || data.size() == 0) {
                    swipeRefresh.setLoadEnd();
                    page--;
                } else {
                    // Appends into the accumulated list and passes the same list to updateAdapter.
                    taskData.addAll(data);
                    taskManageAdapter.updateAdapter(taskData);
                }
            }
        }
        // The empty state follows the accumulated list, not just the latest page.
        swipeRefresh.setEmpty(taskData == null || taskData.size() == 0);

        // 进行中页的数量显示在页头
        if (mode.equals("run") && page == 1 && getActivity() instanceof ManageTaskActivity) {
            // On page 1 taskData holds only the first page, so this counts loaded rows, not a
            // server total.
            int count = taskData == null ? 0 : taskData.size();
            ((ManageTaskActivity) getActivity()).setHeaderTips("进行中的悬赏 " + count + " 个，点击任务进入管理中心");
        }
    }

    public String getMode() {
        return mode;
    }

    /**
     * 0：管理中心返回（加数量、加赏金）；101：修改任务返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Patches the tapped row locally instead of reloading; the bounds check covers a list that
        // shrank since the tap.
        if (requestCode == 0 && data != null && taskData != null && realPosition < taskData.size()) {
            TaskListData.ListBean task = taskData.get(realPosition);
            String newTotalNumber = data.getStringExtra("newTotalNumber");
            String newTotalReward = data.getStringExtra("newTotalReward");
            // Each total is applied only when its extra is present.
            if (newTotalNumber != null) {
                task.setTotal_number(newTotalNumber);
            }
            if (newTotalReward != null) {
                // 列表显示的是 reward + reward_extend
                float reward = Float.parseFloat(newTotalReward) - task.getReward_extend();
                // Example: newTotalReward "12.50" with reward_extend 2.5 stores reward "10.00".
                task.setReward(String.format("%.2f", reward));
            }
            taskManageAdapter.updateAdapter(taskData);
        } else if (requestCode == 101) {
            page = 1;
            getData();
        }
    }
}
