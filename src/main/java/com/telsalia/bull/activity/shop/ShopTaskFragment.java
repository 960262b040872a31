/*
 * Lists tasks page by page, filtered to one publisher unless the uid argument is "all".
 * newInstance stores the uid in the arguments and onCreateView reads it back, so the fragment
 * should be built through newInstance. getTaskData sends the page, the optional publisher filter
 * and the logged-in user's uid through Function.setTaskSign. Each reply goes to setAdapter, which
 * creates, replaces or appends rows by page. Tapping a row passes that task as a JSON string to
 * TaskViewActivity.
 */
package com.telsalia.bull.activity.shop;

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
import com.telsalia.bull.activity.taskdisplay.TaskListAdapter;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 店铺任务：某个用户发布的任务（uid 为 "all" 时不按发布人筛选）
 * api/task/pageList {page, by_uid?, uid?}（签名）→ TaskListData
 */
public class ShopTaskFragment extends Fragment {

    private Context mContext;
    /**
     * Null or "all" leaves out the by_uid filter.
     */
    private String shopUid;
    private int page = 1;
    private ListView taskList;
    private SwipeRefreshView swipeRefresh;
    private TaskListAdapter taskListAdapter;
    /**
     * May be null, since setAdapter stores whatever list a reply carries, including null after an
     * error.
     */
    private List<TaskListData.ListBean> taskListData;

    public static ShopTaskFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        ShopTaskFragment fragment = new ShopTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Missing arguments give a null uid, which behaves like "all".
        shopUid = getArguments() != null ? getArguments().getString("uid") : null;
        View view = View.inflate(mContext, R.layout.fragment_shop_task, null);
        taskList = view.findViewById(R.id.taskList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                // The row is serialized back to JSON and sent under the "taskJson" extra, not
                // passed as an object.
                intent.putExtra("taskJson", JSON.toJSONString(taskListData.get(position)));
                startActivity(intent);
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getTaskData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getTaskData();
            }
        });
        // The kept adapter is attached to a recreated list view, and the page resets so the reload
        // replaces rows instead of appending them.
        if (taskListAdapter != null) {
            taskList.setAdapter(taskListAdapter);
        }
        page = 1;
        getTaskData();
    }

    /**
     * 获取任务列表
     */
    private void getTaskData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // Example: "all" sends only page, plus uid when logged in, while "123" also adds
        // by_uid=123.
        if (shopUid != null && !shopUid.equals("all")) {
            params.put("by_uid", shopUid);
        }
        MemberData.MemberBean memberData = Function.getMemberData(mContext);
        // A member record without a token counts as logged out, so no uid is sent.
        if (memberData != null && memberData.getToken() != null) {
            params.put("uid", memberData.getUid());
        }
        // The map returned by setTaskSign, not params itself, is what gets posted.
        NetUtils.post("http://api.taskhub.example/api/task/pageList", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                TaskListData listData = JSON.parseObject(response, TaskListData.class);
                if (listData.getCode() == 200) {
                    setAdapter(listData.getData());
                } else {
                    setAdapter(null);
                    NetError.showError(mContext, listData.getCode(), listData.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                if (!isAdded()) return;
                // A failed load-more keeps the loaded rows, stops the loading indicator and steps
                // page back, so the next load-more retries the same page. A failed first page, or
                // one with no adapter, goes through setAdapter(null) instead.
                if (page > 1 && taskListAdapter != null) {
                    swipeRefresh.setLoading(false);
                    page--;
                } else {
                    setAdapter(null);
                }
                NetError.showError(mContext, code);
            }
        });
    }

    /**
     * Unlike ShopListFragment, this stores null lists as given; the third adapter argument is
     * passed through unchanged.
     */
    private void setAdapter(List<TaskListData.ListBean> listData) {
        if (taskListAdapter == null) {
            taskListData = listData;
            taskListAdapter = new TaskListAdapter(mContext, taskListData, "reward");
            taskList.setAdapter(taskListAdapter);
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
            taskListData = listData;
            taskListAdapter.updateAdapter(taskListData);
        } else {
            swipeRefresh.setLoading(false);
            if (listData != null && listData.size() > 0) {
                // When an earlier page left the list null, the new page becomes the list instead
                // of being appended.
                if (taskListData == null) taskListData = listData;
                else taskListData.addAll(listData);
                taskListAdapter.updateAdapter(taskListData);
            } else {
                // An empty or null later page marks the end and undoes the page increment.
                swipeRefresh.setLoadEnd();
                page--;
            }
        }
        // A null list counts as empty.
        swipeRefresh.setEmpty(taskListData == null || taskListData.size() == 0);
    }
}
