/*
 * Lists the tasks on the auto-refresh list, page by page, from the manage endpoint with m=get. The
 * page field is shared by pull-to-refresh (reset to 1), load-more (incremented) and the editor's
 * result (reset to 1). getRefreshData sends whatever page holds, and setAdapter reads the same
 * field to decide whether the response replaces or extends the rows. The last response is kept in
 * tempData so its account and plan can be passed to PostTaskRefreshActivity when adding or editing
 * an entry.
 */
package com.telsalia.bull.activity.taskmanage;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.editor.PostTaskRefreshActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务后台-刷新列表界面
 */

public class ManageRefreshActivity extends AppCompatActivity {

    /**
     * One-based number of the page requested last; it is lowered again when a later page comes
     * back empty.
     */
    private int page = 1;
    private ListView refreshList;
    private List<TaskRefreshData.RefreshBean> refreshData;
    private ManageRefreshAdapter refreshAdapter;
    /**
     * Latest parsed response; it is null until a request succeeds, which is why the add menu
     * checks it before reading account and plan.
     */
    private TaskRefreshData tempData;
    private SwipeRefreshView swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_refresh);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("刷新列表");
        toolbar.setMenuText("添 加");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int item) {
                Intent intent = new Intent(ManageRefreshActivity.this, PostTaskRefreshActivity.class);
                if (tempData != null) {
                    intent.putExtra("account", tempData.getAccount());
                    intent.putExtra("plan", JSON.toJSONString(tempData.getPlan()));
                }
                // Request code 1 is shared with item edits, so onActivityResult reloads after
                // either one.
                startActivityForResult(intent, 1);
            }
        });

        refreshList = (ListView) findViewById(R.id.refreshList);
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ManageRefreshActivity.this, PostTaskRefreshActivity.class);
                intent.putExtra("account", tempData.getAccount());
                intent.putExtra("plan", JSON.toJSONString(tempData.getPlan()));
                // 列表展示的是所有已加载页的数据
                intent.putExtra("data", JSON.toJSONString(refreshData.get(position)));
                startActivityForResult(intent, 1);
            }
        });

        //下拉刷新
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page before the call makes setAdapter replace the rows instead of
                // appending.
                page = 1;
                getRefreshData();
            }
        });

        //上拉加载更多
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getRefreshData();
            }
        });

        getRefreshData();
    }

    public void getRefreshData() {
        Map<String, String> params = new HashMap<>();
        params.put("m", "get");
        params.put("page", String.valueOf(page));
        NetUtils.post("http://task.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(ManageRefreshActivity.this, errorCode);
                // A failure is passed on as a null list, so setAdapter still stops the refresh or
                // load-more indicator and sets the load-end flag.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String data) {
                tempData = JSON.parseObject(data, TaskRefreshData.class);
                if (tempData != null) {
                    setAdapter(tempData.getRefresh());
                }
            }
        });
    }

    private void setAdapter(List<TaskRefreshData.RefreshBean> list) {
        // The first response creates the adapter, whatever page it was. When the list is not null,
        // the activity and adapter hold the same list object, so rows the adapter removes also
        // vanish from refreshData.
        if (refreshAdapter == null) {
            this.refreshData = list;
            refreshAdapter = new ManageRefreshAdapter(this, list);
            refreshList.setAdapter(refreshAdapter);
            if (list == null || list.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Page 1 replaces the rows and ends the pull-to-refresh indicator; an empty first page
            // marks loading as ended.
            if (page == 1) {
                this.refreshData = list;
                refreshAdapter.updateAdapter(list);
                if (list != null && list.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (list != null && list.size() > 0) {
                    // Appending to refreshData also grows the adapter's list when both hold the
                    // same object; updateAdapter then just redraws.
                    refreshData.addAll(list);
                    refreshAdapter.updateAdapter(this.refreshData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // Example: pages 1 and 2 are shown and load-more asks for page 3. If page 3 is
                    // empty, page drops back to 2, so the counter again names the last page that
                    // had rows.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK from the editor reloads; a cancel leaves the loaded pages as they are.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            page = 1;
            getRefreshData();
        }
    }
}
