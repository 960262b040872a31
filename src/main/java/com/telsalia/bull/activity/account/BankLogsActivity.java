/*
 * Paged list of the user's deposits with pull-to-refresh, load-more and a take-out dialog for each
 * row. page is the only cursor. Refresh resets it to 1, load-more raises it, and getListData posts
 * ac=list with it. setAdapter then either replaces logData (page 1) or appends to it (later
 * pages). BankAdapter holds that same list. Tapping a row opens a reused dialog showing the row's
 * money plus allIncome. Confirming posts ac=out with the row's id, and on success the row is
 * marked taken out locally without fetching the list again.
 */
package com.telsalia.bull.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankLogsActivity extends AppCompatActivity {

    private SwipeRefreshView swipeRefresh;
    private ListView logList;

    private BankAdapter logAdapter;
    /**
     * Same list object the adapter draws from, so appending here and calling updateAdapter shows
     * the new rows.
     */
    private List<BankData> logData;
    /**
     * One-based page number sent with each list request. It is rolled back when a later page comes
     * back empty or fails.
     */
    private int page = 1;

    /**
     * Built on first use and reused. outView is kept so each show can refresh the hint and rebind
     * the confirm button.
     */
    private AlertDialog outDialog;
    private View outView;
    /**
     * Position last tapped. The take-out dialog opens for this row.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_log);
        Function.setStatusBarColor(BankLogsActivity.this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#1c180f");
        toolbar.setTitle("理财列表");

        logList = (ListView) findViewById(R.id.logList);
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                showOutDialog(realPosition);
            }
        });

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts again from the first page. setAdapter replaces the list and stops the
                // refresh indicator.
                page = 1;
                getListData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Raised before the request. setAdapter lowers it again if the page brings
                // nothing.
                page += 1;
                getListData();
            }
        });

        // First load: page is 1 and logAdapter is null, so setAdapter creates the adapter.
        getListData();

    }

    private void getListData() {
        String url = "https://www.demo-site.example/plugin.php?id=yz_bank:deposit&mobile=2";
        Map<String, String> data = new HashMap<>();
        data.put("ac", "list");
        data.put("page", String.valueOf(page));

        NetUtils.post(url, data, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(BankLogsActivity.this, code);
                // A failure goes through the same path as an empty reply, so load-more rolls back
                // the page and both indicators stop.
                setAdapter(null);
            }

            @Override
            public void onBefore(String json) {

            }

            @Override
            public void onSuccess(String json) {
                List<BankData> listData = JSON.parseArray(json, BankData.class);
                setAdapter(listData);
            }
        });
    }

    // 设置列表显示
    private void setAdapter(List<BankData> listData) {
        // The first reply creates and attaches the adapter. An empty or missing list marks the end
        // so no further pages are requested.
        if (logAdapter == null) {
            logData = listData;
            logAdapter = new BankAdapter(BankLogsActivity.this, logData);
            logList.setAdapter(logAdapter);

            if (listData == null || listData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Page 1 replaces the rows and clears or sets the end flag. It also stops the
            // pull-to-refresh indicator.
            if (page == 1) {
                logData = listData;
                logAdapter.updateAdapter(logData);
                if (listData != null && listData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // Example: page 2 returns 10 rows and the list grows from 10 to 20. If page 3 then
                // comes back empty, page returns to 2, so the next load-more asks for 3 again.
                if (listData != null && listData.size() > 0) {
                    logData.addAll(listData);
                    logAdapter.updateAdapter(logData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page -= 1;
                    swipeRefresh.setLoadEnd(true);
                }
                // Stops the load-more indicator whether rows came back or not.
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Reuses the deposit dialog layout with a new title. The amount field is disabled and serves
     * only to show the payout in its hint.
     */
    private void showOutDialog(final int position) {
        if (outDialog == null) {
            outView = View.inflate(BankLogsActivity.this, R.layout.dialog_bank_despoit, null);
            TextView title = (TextView) outView.findViewById(R.id.title);
            title.setText("定期取出");
            ImageView btnClose = (ImageView) outView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outDialog.dismiss();
                }
            });
            outDialog = new AlertDialog.Builder(BankLogsActivity.this).setView(outView).create();
        }

        EditText putMoney = (EditText) outView.findViewById(R.id.putMoney);
        putMoney.setEnabled(false);
        // Example: money "1000" and allIncome "12.5" give a hint of 1012.5.
        float money = Float.valueOf(logData.get(position).getMoney());
        float allIncome = Float.valueOf(logData.get(position).getAllIncome());
        float all = money + allIncome;
        putMoney.setHint("取出可获得" + all + "元");
        TextView btnConfirm = (TextView) outView.findViewById(R.id.btnConfirm);
        btnConfirm.setText("确认取出");
        // Rebound on each show so the confirm button acts on the row that was just tapped.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outAction(position);
            }
        });
        outDialog.show();
    }

    private void outAction(final int position) {
        final MemberData.MemberBean memberData = Function.getMemberData(BankLogsActivity.this);
        // With no stored member or no token, the user goes to login instead of posting.
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(BankLogsActivity.this);
        } else {
            String url = "https://www.demo-site.example/plugin.php?id=yz_bank:deposit&mobile=2";
            Map<String, String> data = new HashMap<>();
            data.put("ac", "out");
            // Identifies the deposit by the id of the record at the tapped position.
            data.put("orderid", logData.get(position).getId());

            NetUtils.post(url, data, new NetUtils.onDisposeListener() {
                @Override
                public void onFailure(int code) {
                    NetError.showError(BankLogsActivity.this, code);
                }

                @Override
                public void onBefore(String json) {

                }

                @Override
                public void onSuccess(String json) {
                    MsgResult msgResult = JSON.parseObject(json, MsgResult.class);
                    if (msgResult.getCode() == 200) {
                        Dialog.toast(BankLogsActivity.this, msgResult.getMsg());
                        // Marks the local record taken out so the redraw gives the row its gray,
                        // taken-out look without fetching the list again.
                        logData.get(position).setUlock("1");
                        logAdapter.updateAdapter(logData);
                        outDialog.dismiss();
                    } else {
                        NetError.showError(BankLogsActivity.this, msgResult.getCode(), msgResult.getMsg());
                    }
                }
            });
        }
    }
}
