/*
 * Shows a paged list of the reports that involve the current user. onCreate connects the list's
 * pull-to-refresh and load-more callbacks to getData. getData posts mode=mine for the current
 * page, parses the reply as a TaskRewardData array and passes the outcome to setAdapter. The page
 * field is shared state: refresh resets it to 1, and load-more increments it before the request.
 * When a load-more fails or returns nothing, page is decremented again, so the next load-more asks
 * for the same page. setAdapter builds the adapter and empty view on the first reply; after that
 * it only pushes the current list and ends the matching refresh or load indicator.
 */
package com.telsalia.bull.activity.taskreport;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务举报：与我有关的举报（我举报的、举报我的）及处理结果
 */
public class TaskReportActivity extends AppCompatActivity {

    private MyListView reportList;
    private TaskReportAdapter reportAdapter;
    private List<TaskRewardData> reportData;
    /**
     * One-based page number that is appended to the request query; it always reflects the last
     * page asked for, minus any rolled-back load-more.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_report);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("任务举报");

        reportList = findViewById(R.id.reportList);
        reportList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                page++;
                getData(true);
            }
        });
        // The first load counts as a refresh, so its result replaces reportData and the first
        // setAdapter call creates the adapter.
        getData(false);
    }

    private void getData(final boolean isLoading) {
        Map<String, String> params = new HashMap<>();
        params.put("mode", "mine");
        NetUtils.post("http://api.example/plugin.php?id=yz_task:index&ac=reports&mobile=2&page=" + page, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                // list stays null when parsing throws; a refresh then stores null, which the
                // adapter shows as an empty list.
                List<TaskRewardData> list = null;
                try {
                    list = JSON.parseArray(response, TaskRewardData.class);
                } catch (Exception e) {
                    Toast.makeText(TaskReportActivity.this, "数据解析失败！", Toast.LENGTH_SHORT).show();
                }
                // A load-more with no rows rolls page back. For example, page 3 returning an empty
                // array sets page to 2, so the next scroll requests 3 again. Non-empty rows are
                // appended to the list object the adapter already references.
                if (isLoading) {
                    if (list == null || list.isEmpty()) {
                        page--;
                    } else if (reportData != null) {
                        reportData.addAll(list);
                    }
                } else {
                    // A refresh replaces the whole list, null included, instead of merging with
                    // it.
                    reportData = list;
                }
                setAdapter(isLoading);
            }

            @Override
            public void onFailure(int code) {
                // A failed refresh keeps the old rows, but setAdapter still runs so the refresh or
                // load indicator is ended.
                if (isLoading) {
                    page--;
                }
                setAdapter(isLoading);
                NetError.showError(TaskReportActivity.this, code);
            }
        });
    }

    /**
     * The first call creates the empty view and adapter and does not call setLoadComplete or
     * setRefreshComplete. Later calls push the current list and end whichever indicator matches
     * isLoading.
     */
    private void setAdapter(boolean isLoading) {
        // The profile is re-read on each call, so the adapter's "me" versus "other" wording
        // follows whoever is signed in now.
        UserProfileData userProfile = Function.getUserProfile(this);
        if (reportAdapter == null) {
            // The empty view is inflated and attached to the list's parent only once, because this
            // branch runs only while reportAdapter is still null.
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            ((ViewGroup) reportList.getParent()).addView(emptyView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            reportList.setEmptyView(emptyView);
            reportAdapter = new TaskReportAdapter(this, reportData, userProfile, "mine");
            reportList.setAdapter(reportAdapter);
        } else {
            reportAdapter.updateAdapter(reportData, userProfile, "mine");
            if (isLoading) {
                reportList.setLoadComplete();
            } else {
                reportList.setRefreshComplete();
            }
        }
    }
}
