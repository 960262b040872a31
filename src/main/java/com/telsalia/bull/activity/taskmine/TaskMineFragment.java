/*
 * Shows one category of tasks the user has joined as a paged, pull-to-refresh list, with the
 * category taken from the mineType argument. getData posts the category and page number.
 * setAdapter builds the adapter on the first response, then replaces the rows for page 1 or
 * appends later pages. Tapping a row opens the task view for that row's tid.
 */
package com.telsalia.bull.activity.taskmine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskMineFragment extends Fragment {
    private Context mContext;
    /**
     * Category code sent to the server and passed to the adapter; it falls back to "ING" when no
     * arguments are given.
     */
    private String mineType;
    private ListView mineTaskList;
    private TaskMineAdapter taskMineAdapter;
    private SwipeRefreshView swipeRefresh;
    private List<TaskRewardData> taskData;
    /**
     * One-based page index; onLoadMore increments it before requesting, and setAdapter steps it
     * back when a later page is empty.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        View view = View.inflate(mContext, R.layout.fragment_task_mine, null);
        mineTaskList = view.findViewById(R.id.mineTaskList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        // Reading the arguments here means mineType is set before onActivityCreated triggers the
        // first getData.
        if (getArguments() != null) {
            mineType = getArguments().getString("mineType");
        } else {
            mineType = "ING";
        }
        Log.d("tag", "onCreateView: mineType=" + mineType);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mineTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("tid", taskData.get(position).getTid());
                // A row whose pid is "0" opens by tid alone; any other pid is passed along as
                // well.
                if (!taskData.get(position).getPid().equals("0")) {
                    intent.putExtra("pid", taskData.get(position).getPid());
                }
                startActivity(intent);
            }
        });

        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh returns to page 1 so setAdapter replaces the list instead of appending
                // to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
        getData();
    }

    /**
     * 获取数据
     */
    public void getData() {
        Map<String, String> map = new HashMap<>();
        // The category is sent in the body, and in getData it also picks the endpoint.
        map.put("mineType", mineType);

        String url = "http://app.example/plugin.php?id=yz_task:index&ac=mines&mobile=2&page=" + page;
        // ING uses the manage endpoint, while the other categories share the mines endpoint; the
        // page number is appended in both cases.
        if (mineType.equals("ING")) {
            url = "http://app.example/plugin.php?id=yz_task:manage&ac=ing&mobile=2&page=" + page;
        }
        NetUtils.post(url, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) {

            }

            @Override
            public void onSuccess(String response) {
                setAdapter(JSON.parseArray(response, TaskRewardData.class));
            }

            @Override
            public void onFailure(int code) {
                // Passing null still stops the refresh or loading indicator on later loads and
                // updates the empty state before the error is shown.
                setAdapter(null);
                NetError.showError(mContext, code);
            }
        });
    }

    private void setAdapter(List<TaskRewardData> taskData) {
        // The first response builds the adapter, even from null, and leaves the refresh and
        // loading indicators alone.
        if (taskMineAdapter == null) {
            this.taskData = taskData;
            taskMineAdapter = new TaskMineAdapter(mContext, this.taskData, mineType);
            mineTaskList.setAdapter(taskMineAdapter);
        } else {
            if (mineTaskList.getAdapter() == null) {
                mineTaskList.setAdapter(taskMineAdapter);
            }
            // Page 1 replaces the list, but a null result keeps the rows already shown.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (taskData != null) {
                    this.taskData = taskData;
                    taskMineAdapter.updateAdapter(this.taskData, mineType);
                }
            } else {
                swipeRefresh.setLoading(false);
                // Later pages are appended. An empty or null page marks the end and steps page
                // back; for example, if page 2 is empty, page returns to 1 and the next load-more
                // asks for 2 again.
                if (taskData != null && taskData.size() > 0) {
                    this.taskData.addAll(taskData);
                    taskMineAdapter.updateAdapter(this.taskData, mineType);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty state reflects the merged list, not only the latest response.
        if (this.taskData == null || this.taskData.size() == 0) {
            swipeRefresh.setEmpty(true);
        } else {
            swipeRefresh.setEmpty(false);
        }
    }
}
