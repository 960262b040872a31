/*
 * Lists the member's auto-refresh plans with pull-to-refresh and paging, and opens the edit screen
 * to add or change a plan. getRefreshData posts uid and page, keeps the last non-null data block
 * in tempData and passes its refresh list to setAdapter. setAdapter replaces the list on page 1
 * and appends otherwise. postIntent forwards the balance and purchase labels from tempData; a
 * tapped row also carries its plan as JSON. Both launches use request code 1, and an OK result
 * reloads page 1.
 */
package com.telsalia.bull.activity.taskrefresh;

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
import com.telsalia.bull.activity.taskmanage.ManageRefreshAdapter;
import com.telsalia.bull.activity.taskmanage.TaskRefreshData;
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
 * 自动刷新：我的刷新计划列表，添加或修改计划
 */
public class AutoRefreshActivity extends AppCompatActivity {

    private ListView refreshList;
    private SwipeRefreshView swipeRefresh;
    private ManageRefreshAdapter refreshAdapter;
    private List<TaskRefreshData.RefreshBean> refreshData;
    /**
     * Null until the first successful response; until then the edit screen opens without balance
     * or plan extras.
     */
    private TaskRefreshData tempData; // 含刷新点余额和购买方案
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_refresh);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("自动刷新");
        toolbar.setMenuText("添 加");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // Adding sends no data extra, which the edit screen reads as a new plan.
                startActivityForResult(postIntent(), 1);
            }
        });

        refreshList = findViewById(R.id.refreshList);
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = postIntent();
                // The presence of this data extra switches the edit screen into modify mode,
                // prefilled from the row.
                intent.putExtra("data", JSON.toJSONString(refreshData.get(position)));
                startActivityForResult(intent, 1);
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getRefreshData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getRefreshData();
            }
        });
        getRefreshData();
    }

    private Intent postIntent() {
        Intent intent = new Intent(this, AutoRefreshPostActivity.class);
        // The plan list goes out as a JSON string array, which the edit screen parses back with
        // JSON.parseArray.
        if (tempData != null) {
            intent.putExtra("account", tempData.getAccount());
            intent.putExtra("plan", JSON.toJSONString(tempData.getPlan()));
        }
        return intent;
    }

    private void getRefreshData() {
        MemberData.MemberBean member = Function.getMemberData(this);
        // Without a token no request is sent and the login screen opens.
        if (member == null || member.getToken() == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", member.getUid());
        params.put("page", String.valueOf(page));
        NetUtils.post(NetApi.TASK_REFRESH_LIST, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                // The response is parsed loosely because the payload sits under data rather than
                // at the top level.
                JSONObject result = JSON.parseObject(response);
                if (result != null && result.getIntValue("code") == 200) {
                    TaskRefreshData data = result.getObject("data", TaskRefreshData.class);
                    // A missing data block keeps the previous tempData, so the balance and plans
                    // stay available to postIntent.
                    if (data != null) {
                        tempData = data;
                    }
                    setAdapter(data == null ? null : data.getRefresh());
                } else {
                    setAdapter(null);
                    if (result != null) {
                        NetError.showError(AutoRefreshActivity.this, result.getIntValue("code"), result.getString("msg"));
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                setAdapter(null);
                NetError.showError(AutoRefreshActivity.this, code);
            }
        });
    }

    /**
     * The first response creates the adapter; later ones replace the list on page 1 or append to
     * it on other pages.
     */
    private void setAdapter(List<TaskRefreshData.RefreshBean> list) {
        if (refreshAdapter == null) {
            refreshData = list;
            refreshAdapter = new ManageRefreshAdapter(this, refreshData);
            refreshList.setAdapter(refreshAdapter);
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
            refreshData = list;
            refreshAdapter.updateAdapter(refreshData);
        } else {
            swipeRefresh.setLoading(false);
            // An empty later page ends load-more and rolls page back, so the next load-more asks
            // for the same page again.
            if (list == null || list.isEmpty()) {
                swipeRefresh.setLoadEnd();
                page--;
            } else {
                refreshData.addAll(list);
                refreshAdapter.updateAdapter(refreshData);
            }
        }
        // The empty state follows the accumulated list, not just the latest page.
        swipeRefresh.setEmpty(refreshData == null || refreshData.isEmpty());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved plan (RESULT_OK) triggers a reload from page 1; backing out leaves the list
        // as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            page = 1;
            getRefreshData();
        }
    }
}
