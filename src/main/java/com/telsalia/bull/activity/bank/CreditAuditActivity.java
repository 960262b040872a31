/*
 * Shows a paged list of credit records awaiting audit, requested from the bank plugin endpoint
 * with mode "audit". onCreate wires pull-to-refresh to reset page to 1 and load-more to advance
 * it. Both actions, and the first load, call getAuditData, which parses the JSON array into
 * CreditData and passes it to setAdapter. setAdapter builds the adapter on the first response;
 * after that it replaces the rows for page 1 or appends them for later pages, then sets the
 * load-end flag and stops the matching spinner. The shared page field decides both the requested
 * URL and which branch setAdapter takes.
 */
package com.telsalia.bull.activity.bank;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditAuditActivity extends AppCompatActivity {

    private List<CreditData> auditData;
    private CreditAuditAdapter auditAdapter;
    /**
     * 1-based page number: refresh resets it, load-more increments it, and setAdapter steps it
     * back when a later page returns nothing, so the next load-more asks for the same page again.
     */
    private int page = 1;

    private ListView auditList;
    private SwipeRefreshView swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_audit);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("奖励列表");

        auditList = (ListView) findViewById(R.id.auditList);
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getAuditData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getAuditData();
            }
        });
        getAuditData();
    }

    private void getAuditData() {
        Map<String, String> map = new HashMap<>();
        map.put("mode", "audit");

        // The page number goes into the query string and the map carries mode=audit; for example,
        // after two load-mores page is 3 and the URL ends in page=3.
        NetUtils.get("http://bank.example/plugin.php?id=yz_bank:index&ac=credit&page=" + page, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String alertMsg) {}
            @Override
            public void onSuccess(String responseString) {
                List<CreditData> dataList = JSON.parseArray(responseString, CreditData.class);
                setAdapter(dataList);
            }
            @Override
            public void onFailure(int alertMsg) {
                NetError.showError(CreditAuditActivity.this, alertMsg);
                // Passing null makes a failed request behave like an empty page: the spinner
                // stops, load end is set, and on a later page the page number is stepped back.
                setAdapter(null);
            }
        });
    }

    private void setAdapter(List<CreditData> dataList) {
        // The first response creates the adapter even for a null list, since the adapter then
        // falls back to its own empty list.
        if (null == auditAdapter) {
            auditData = dataList;
            auditAdapter = new CreditAuditAdapter(this, auditData);
            auditList.setAdapter(auditAdapter);

            if (dataList == null || dataList.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // 刷新操作
            if (page == 1) {
                // updateAdapter ignores null, so after a failed refresh the old rows stay on
                // screen while auditData becomes null.
                auditData = dataList;
                auditAdapter.updateAdapter(auditData);
                if (dataList == null || dataList.size() <= 0) {
                    swipeRefresh.setLoadEnd(true);
                } else {
                    swipeRefresh.setLoadEnd(false);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (dataList != null && dataList.size() > 0) {
                    // auditData is the same list object the adapter holds, so addAll grows the
                    // adapter's rows in place and updateAdapter only has to trigger a redraw.
                    auditData.addAll(dataList);
                    auditAdapter.updateAdapter(auditData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // Example: page 3 comes back empty, so page returns to 2 and load-more is
                    // marked as ended.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // Later pages end the load-more spinner here, while page 1 ends the
                // pull-to-refresh spinner with setRefreshing(false).
                swipeRefresh.setLoading(false);
            }
        }
    }
}
