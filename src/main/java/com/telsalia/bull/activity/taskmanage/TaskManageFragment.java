/*
 * Shows one tab of the user's published tasks as a paged, pull-to-refresh list. The tab title
 * passed to newInstance decides which server list mode getData requests and what a row tap does.
 * getData posts the page number and mode. setAdapter builds the adapter on the first response,
 * then either replaces the rows or appends to them depending on whether page is 1. A tap sends the
 * row to the host activity, opens a read-only view, or opens an edit screen whose result
 * onActivityResult applies to the tapped row. The fields page, taskData and realPosition link
 * these paths.
 */
package com.telsalia.bull.activity.taskmanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskManageFragment extends Fragment {
    private Context mContext;
    /**
     * Default tab title when no arguments are given; the overtime request in onActivityCreated is
     * sent only while mode still equals this value.
     */
    private String mode = "进行中";
    private ListView manageList;
    private ManageTaskAdapter taskManageAdapter;
    /**
     * Index of the last tapped row; onActivityResult edits taskData at this index, so it must
     * still point at the row that opened the edit screen.
     */
    private int realPosition;
    private SwipeRefreshView swipeRefresh;
    private List<TaskRewardData> taskData;
    /**
     * Sent with every list request; it becomes "yes" after the first -2 failure, so the retry
     * carries the flag and a second -2 is not retried.
     */
    private String error = "no";
    /**
     * One-based page index; onLoadMore increments it before requesting, and setAdapter steps it
     * back when a later page comes back empty.
     */
    private int page = 1;

    /**
     * Stores the tab title under "title", which onCreateView reads back into mode.
     */
    public static TaskManageFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        TaskManageFragment fragment = new TaskManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Arguments override the default, so the title chosen by the host decides both the
            // request mode and the tap behaviour.
            mode = bundle.getString("title");
        }

        View view = View.inflate(mContext, R.layout.fragment_task_manage, null);
        manageList = view.findViewById(R.id.manageList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners and the first load are set here, after onCreateView has found the list and
        // refresh views they use.
        manageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                // The tapped row is serialized once so the same JSON string can go either to the
                // host activity or to the edit screen.
                String taskDataJson = JSON.toJSONString(taskData.get(realPosition));
                // In this mode mContext is cast to ManageTaskActivity, so the fragment must be
                // hosted by that activity.
                if (mode.equals("可选择")) {
                    ((ManageTaskActivity) mContext).toSelectTask(taskDataJson);
                } else {
                    // Rows with status "2" open the read-only task view by tid; other rows open
                    // the edit screen with request code 0, which onActivityResult checks.
                    if (taskData.get(realPosition).getStatus().equals("2")) {
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", taskData.get(realPosition).getTid());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ManageViewActivity.class);
                        intent.putExtra("taskDataJson", taskDataJson);
                        startActivityForResult(intent, 0);
                    }
                }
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
        if (mode.equals("进行中")) {
            overtimeAction();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so setting it once causes exactly one reload on
        // the next resume.
        if (onResumeRefresh) {
            onResumeRefresh = false;
            getData();
        }
    }

    /**
     * 接口获取数据
     */
    public void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "310");
        map.put("error", error);
        // Each title other than the three listed, including the default, maps to ING; for example,
        // a tab titled "已暂停" sends PAUSE.
        switch (mode) {
            case "待审核":
                map.put("mode", "AUDIT");
                break;
            case "已暂停":
                map.put("mode", "PAUSE");
                break;
            case "已结束":
                map.put("mode", "END");
                break;
            default:
                map.put("mode", "ING");
                break;
        }
        // The page number goes into the query string, so its value at call time picks the slice
        // requested.
        NetUtils.post("http://app.example/plugin.php?id=yz_task:manage&ac=list&mobile=2&page=" + page, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) {

            }

            @Override
            public void onSuccess(String response) {
                // The response body is parsed as a JSON array of task rows.
                setAdapter(JSON.parseArray(response, TaskRewardData.class));
            }

            @Override
            public void onFailure(int code) {
                // A first -2 shows a centered toast and retries once with error set to "yes". Any
                // other code, or a second -2, goes through setAdapter(null) to stop the spinners
                // and then shows the error.
                if (code == -2 && error.equals("no")) {
                    Toast toast = Toast.makeText(mContext, "请勿使用繁体字，特殊符号等！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    error = "yes";
                    getData();
                } else {
                    setAdapter(null);
                    NetError.showError(mContext, code);
                }
            }
        });
    }

    private void setAdapter(List<TaskRewardData> taskData) {
        // The first response builds the adapter from whatever arrived, including null, and does
        // not touch the refresh or loading indicators.
        if (taskManageAdapter == null) {
            this.taskData = taskData;
            taskManageAdapter = new ManageTaskAdapter(mContext, this.taskData, this);
            manageList.setAdapter(taskManageAdapter);
        } else {
            if (manageList.getAdapter() == null) {
                manageList.setAdapter(taskManageAdapter);
            }
            // Page 1 replaces the list, but a null result keeps the rows already shown.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (taskData != null) {
                    this.taskData = taskData;
                    taskManageAdapter.updateAdapter(this.taskData);
                }
            } else {
                swipeRefresh.setLoading(false);
                // Later pages are appended. An empty or null page marks the end and steps page
                // back; for example, if page 3 comes back empty, page returns to 2 and the next
                // load-more asks for 3 again.
                if (taskData != null && taskData.size() > 0) {
                    this.taskData.addAll(taskData);
                    taskManageAdapter.updateAdapter(this.taskData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty state follows the merged list, not just this response.
        if (this.taskData == null || this.taskData.size() == 0) {
            swipeRefresh.setEmpty(true);
        } else {
            swipeRefresh.setEmpty(false);
        }
    }

    /**
     * Sends the overtime request and only logs the returned message; failures are ignored.
     */
    private void overtimeAction() {
        NetUtils.get("http://app.example/plugin.php?id=yz_task:manage&ac=over&mobile=2", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) {

            }

            @Override
            public void onSuccess(String response) {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                if (messageEntity != null) {
                    Log.d("tag", "overtimeAction: " + messageEntity.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    public String getMode() {
        return mode;
    }

    private boolean onResumeRefresh = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results from the edit screen (request code 0) that return RESULT_OK with data are
        // applied.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String addNum = data.getStringExtra("addNum");
            String addReward = data.getStringExtra("addReward");
            String addDeposit = data.getStringExtra("addDeposit");
            if (addNum != null) {
                if (taskData != null) {
                    // Both strings are parsed as integers and summed; for example, "10" plus "5"
                    // stores "15".
                    int num = Integer.valueOf(taskData.get(realPosition).getNum()) + Integer.valueOf(addNum);
                    taskData.get(realPosition).setNum(String.valueOf(num));
                    taskManageAdapter.updateAdapter(taskData);
                }
            }
            if (addReward != null) {
                if (taskData != null) {
                    float reward = Float.valueOf(taskData.get(realPosition).getReward()) + Float.valueOf(addReward);
                    // The sum is stored with three decimals; for example, "1.5" plus "0.25" stores
                    // "1.750".
                    taskData.get(realPosition).setReward(String.format("%.3f", reward));
                    taskManageAdapter.updateAdapter(taskData);
                }
            }
            if (addDeposit != null) {
                if (taskData != null) {
                    taskData.get(realPosition).setDeposit(addDeposit);
                    // Storing a deposit moves a row from status "1" to "2", so later taps on it
                    // open the read-only view.
                    if (taskData.get(realPosition).getStatus().equals("1")) {
                        taskData.get(realPosition).setStatus("2");
                    }
                    taskManageAdapter.updateAdapter(taskData);
                }
            }
            Log.d("tag", "onActivityResult: refresh");
            // A "refresh" extra reloads from page 1, and the server data replaces the local edits
            // made above.
            if (data.getStringExtra("refresh") != null) {
                page = 1;
                getData();
            }
        }
    }
}
