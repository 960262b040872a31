/*
 * Shows the member's joined task records as a paged, pull-to-refresh list, filtered by a mode
 * string read from the fragment arguments. Swipe gestures move the page counter and call getData,
 * which posts uid, page and mode. A good reply goes to setAdapter and an error goes to loadFailed.
 * Both share the page counter and the taskData list behind the adapter, and the click handler
 * reads that same list to pick which task screen to open.
 */
package com.telsalia.bull.activity.taskjoin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskSubmitActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskLogsData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinTaskFragment extends Fragment {

    /**
     * Sent as the "sort" request field and passed to the adapter; "refer" when no arguments were
     * set.
     */
    private String mode;

    private ListView mineTaskList;
    private JoinTaskAdapter joinTaskAdapter;
    private List<TaskLogsData.LogsBean> taskData;
    private SwipeRefreshView swipeRefresh;

    private Context mContext;

    /**
     * One-based page for the next request; raised before a load-more and lowered again when that
     * page fails or comes back empty.
     */
    private int page = 1;

    /**
     * Keeps the mode in the argument bundle so onCreateView can read it back, including after the
     * fragment is re-created.
     */
    public static JoinTaskFragment newInstance(String mode) {
        Bundle args = new Bundle();
        args.putString("mode", mode);
        JoinTaskFragment fragment = new JoinTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mode = getArguments() != null ? getArguments().getString("mode") : "refer";
        // mContext is first set here, so getData and the listeners rely on onCreateView having
        // run.
        View view = View.inflate(mContext = getActivity(), R.layout.fragment_join_task, null);
        mineTaskList = view.findViewById(R.id.mineTaskList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mineTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Status "5" opens the task view keyed by task id; any other status opens the
                // submit screen keyed by the log id.
                if (taskData.get(position).getStatus().equals("5")) {
                    intent = new Intent(mContext, TaskViewActivity.class);
                    intent.putExtra("tid", taskData.get(position).getTask_id());
                } else {
                    intent = new Intent(mContext, TaskSubmitActivity.class);
                    intent.putExtra("logID", taskData.get(position).getTask_log_id());
                }

                if (!taskData.get(position).getPacket_id().equals("0")) {
                    intent.putExtra("pid", taskData.get(position).getPacket_id());
                }

                startActivity(intent);
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() { // 刷新
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() { // 加载
                page++;
                getData();
            }
        });
        getData();
    }
    
    /**
     * With no stored member or token it opens login and returns without stopping a spinner or
     * restoring the page counter.
     */
    public void getData() {
        MemberData.MemberBean memberData = Function.getMemberData(mContext);

        if (memberData == null || memberData.getToken() == null) {
            Jump.login(mContext);
            return;
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("uid", memberData.getUid());
        paramMap.put("page", String.valueOf(page));
        paramMap.put("sort", mode);

        // The map returned by Function.setTaskSign replaces the one built above and is the one
        // posted.
        paramMap = Function.setTaskSign(paramMap);

        NetUtils.post("http://api.taskapp.example/api/task/havePageList", paramMap, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String uuid) {

            }
            @Override
            public void onSuccess(String result) {
                TaskLogsData json = JSON.parseObject(result, TaskLogsData.class);
                if (json.getCode() == 200) {
                    setAdapter(json.getData());
                } else {
                    loadFailed();
                    NetError.showError(mContext, json.getCode(), json.getMsg());
                }
            }
            @Override
            public void onFailure(int code) {
                loadFailed();
                NetError.showError(mContext, code);
            }
        });
    }
    
    /**
     * Before any adapter exists it falls through to setAdapter(null), which builds one with no
     * data and shows the empty state. Otherwise it stops the matching spinner and, on load-more,
     * undoes the page step: a failed fetch of page 3 sets page back to 2, so the next pull asks
     * for 3 again.
     */
    private void loadFailed() {
        if (joinTaskAdapter == null) {
            setAdapter(null);
            return;
        }
        if (mineTaskList.getAdapter() == null) {
            mineTaskList.setAdapter(joinTaskAdapter);
        }
        if (page == 1) {
            swipeRefresh.setRefreshing(false);
        } else {
            swipeRefresh.setLoading(false);
            page--;
        }
    }

    /**
     * The first result, on any page, builds the adapter. Later, page 1 replaces the list, even
     * with null, and other pages append. A null or empty later page marks the end of loading and
     * steps the page back, e.g. 4 to 3.
     */
    private void setAdapter(List<TaskLogsData.LogsBean> data) {
        if (joinTaskAdapter == null) {
            taskData= data;
            joinTaskAdapter = new JoinTaskAdapter(mContext, taskData, mode);
            mineTaskList.setAdapter(joinTaskAdapter);
        } else {
            if (mineTaskList.getAdapter() == null) {
                mineTaskList.setAdapter(joinTaskAdapter);
            }
            if (page == 1) { // 刷新
                swipeRefresh.setRefreshing(false);
                taskData = data;
                joinTaskAdapter.updateAdapter(taskData);
            } else { // 加载
                swipeRefresh.setLoading(false);
                if (data == null || data.size() <= 0) {
                    swipeRefresh.setLoadEnd();
                    page--;
                } else {
                    taskData.addAll(data);
                    joinTaskAdapter.updateAdapter(taskData);
                }
            }
        }

        swipeRefresh.setEmpty(taskData == null || taskData.size() == 0);
    }

}
