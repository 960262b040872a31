/*
 * Shows a paged list of browse tasks from the browse list endpoint, with pull-to-refresh and
 * load-more both going through getData and then setAdapter. The page number and the row list are
 * shared state: setAdapter uses whether the adapter exists, and the value of page, to decide
 * whether to replace the rows or append to them. Tapping a row opens the task detail screen for a
 * result, and a success result removes that row locally. The toolbar menu opens the post screen in
 * browse mode, and a RESULT_OK from it reloads page 1.
 */
package com.telsalia.bull.activity.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览赚钱：浏览任务列表，点击进入任务详情，浏览满时长后领取奖励
 */
public class BrowseListActivity extends AppCompatActivity {

    private ListView browseList;
    private SwipeRefreshView swipeRefresh;
    private BrowseAdapterTxt browseAdapter;
    private List<BrowseData.DataBean> browseData;
    /**
     * The page number sent to the server starts at 1. It is raised before a load-more request and
     * lowered again when that page comes back empty.
     */
    private int page = 1;
    /**
     * Index of the last tapped row, read back in onActivityResult to remove that row.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_list);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("浏览赚钱");
        toolbar.setMenuText("发 布");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                Intent intent = new Intent(BrowseListActivity.this, BrowsePostActivity.class);
                intent.putExtra("mode", "browse");
                // Request code 2 marks the post screen, which onActivityResult answers with a
                // reload.
                startActivityForResult(intent, 2);
            }
        });

        browseList = findViewById(R.id.browseList);
        browseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberData.MemberBean member = Function.getMemberData(BrowseListActivity.this);
                // A missing member or token sends the user to login, and the detail screen is not
                // opened.
                if (member == null || member.getToken() == null) {
                    Jump.login(BrowseListActivity.this);
                    return;
                }
                realPosition = position;
                BrowseData.DataBean item = browseData.get(position);
                Intent intent = new Intent(BrowseListActivity.this, TaskViewActivity.class);
                intent.putExtra("tid", item.getTask_id());
                intent.putExtra("bid", item.getBrowse_id());
                // The time extra is only added when the row has a duration.
                if (item.getTime() != null) {
                    intent.putExtra("time", item.getTime());
                }
                startActivityForResult(intent, 1);
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 so that setAdapter replaces the rows instead of
                // appending.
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

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        NetUtils.post(NetApi.BROWSE_LIST, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                JSONObject result = JSON.parseObject(response);
                // Only code 200 counts as success, and the data field is then parsed as a JSON
                // array of rows.
                if (result != null && result.getIntValue("code") == 200) {
                    setAdapter(JSON.parseArray(result.getString("data"), BrowseData.DataBean.class));
                } else {
                    // setAdapter(null) still runs so the refresh or load indicator stops; on page
                    // 1 this also clears the rows shown.
                    setAdapter(null);
                    if (result != null) {
                        NetError.showError(BrowseListActivity.this, result.getIntValue("code"), result.getString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                setAdapter(null);
                NetError.showError(BrowseListActivity.this, code);
            }
        });
    }

    /**
     * There are three cases. The first response creates the adapter over the list, and later
     * page-1 responses replace the rows. Higher pages append, while an empty or failed page marks
     * the end and moves page back by one so the next load-more asks for the same page again. For
     * example, if page 3 returns an empty array, page goes back to 2.
     */
    private void setAdapter(List<BrowseData.DataBean> list) {
        if (browseAdapter == null) {
            browseData = list;
            browseAdapter = new BrowseAdapterTxt(this, browseData, "list");
            browseList.setAdapter(browseAdapter);
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
            browseData = list;
            browseAdapter.updateAdapter(browseData);
        } else {
            swipeRefresh.setLoading(false);
            if (list == null || list.isEmpty()) {
                swipeRefresh.setLoadEnd();
                page--;
            } else {
                browseData.addAll(list);
                browseAdapter.updateAdapter(browseData);
            }
        }
        // The empty state is recomputed from the rows after every response, including failures.
        swipeRefresh.setEmpty(browseData == null || browseData.isEmpty());
    }

    /**
     * 1：浏览完成（result=success）后移除该条；2：发布浏览任务后刷新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only request 1 with a result extra of "success" removes a row; any other result leaves
        // the list unchanged.
        if (requestCode == 1 && data != null && "success".equals(data.getStringExtra("result"))) {
            // The bounds check covers a list that has shrunk or been replaced since the tap.
            if (browseData != null && realPosition < browseData.size()) {
                browseData.remove(realPosition);
                browseAdapter.updateAdapter(browseData);
                swipeRefresh.setEmpty(browseData.isEmpty());
            }
        } else if (requestCode == 2) {
            page = 1;
            getData();
        }
    }
}
