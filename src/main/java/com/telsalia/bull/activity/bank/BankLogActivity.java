/*
 * Shows a paged list of fixed-term deposit records and lets the user withdraw one. getListData
 * posts ac=list with the current page. Pull-to-refresh resets page to 1 and load-more increments
 * it; both paths feed setAdapter, which either replaces or appends to logData and updates the
 * swipe view's load-end, refreshing and loading flags. Tapping a row opens a reused dialog showing
 * principal plus income, and confirming posts ac=out for that record. On success the record is
 * updated in place rather than reloaded. The fields page, logData, logAdapter and the dialog views
 * are shared by these callbacks.
 */
package com.telsalia.bull.activity.bank;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 定期存款日志页面
public class BankLogActivity extends AppCompatActivity {

    /**
     * List shown by logAdapter: replaced by the server list on page 1, extended with server items
     * on later pages; the withdrawal dialog and request index into it by row position.
     */
    private List<BankData> logData;
    private ListView logList;
    private BankAdapter logAdapter;
    private SwipeRefreshView swipeRefresh;
    /**
     * 1-based page number sent with the next list request; setAdapter steps it back when a later
     * page returns no items, so the next load-more asks for the same page again.
     */
    private int page = 1;

    private AlertDialog outDialog;
    private View outView;

    /**
     * Position of the last tapped row; it is passed on as a parameter rather than read back later.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_log);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#1c180f");
        toolbar.setTitle("理财列表");

        logList = findViewById(R.id.logList);

        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                showOutDialog(realPosition);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page back at 1, setAdapter replaces logData instead of appending and stops
                // the refresh spinner.
                page = 1;
                getListData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; if that page comes back empty,
                // setAdapter undoes the increment.
                page++;
                getListData();
            }
        });

        // The first load always reaches setAdapter's branch where logAdapter is still null, so
        // that is where the adapter is created.
        getListData();

    }

    private void getListData() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "list");
        params.put("page", String.valueOf(page));
        // The body is parsed as a JSON array of BankData; a failed request still calls
        // setAdapter(null) so that, once an adapter exists, the refresh or loading state is ended.
        NetUtils.post("http://api.example/plugin.php?id=yz_bank:deposit&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String requestUrl) {
            }

            @Override
            public void onSuccess(String str) {
                List<BankData> bankData = JSON.parseArray(str, BankData.class);
                setAdapter(bankData);
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(BankLogActivity.this, code);
                setAdapter(null);
            }

        });
    }

    /**
     * The first call creates the adapter; later calls branch on page. For example, load-more to
     * page 3 returning an empty list sets page back to 2, flags load end and clears the loading
     * state, leaving logData untouched.
     */
    private void setAdapter(List<BankData> bankData) {
        if (logAdapter == null) {
            logData = bankData;
            logAdapter = new BankAdapter(this, logData);
            logList.setAdapter(logAdapter);

            // An empty or missing first result flags the list as fully loaded.
            if (bankData == null || bankData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }

        } else {
            if (page == 1) {
                logData = bankData;
                logAdapter.updateAdapter(logData);

                if (bankData != null && bankData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }

                // Page 1 only comes from the initial load or pull-to-refresh, so the refresh
                // spinner is the state to clear here.
                swipeRefresh.setRefreshing(false);

            } else {
                if (bankData != null && bankData.size() > 0) {
                    logData.addAll(bankData);
                    logAdapter.updateAdapter(logData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // Cleared whether or not the page had items, including after a failed request.
                swipeRefresh.setLoading(false);
            }
        }
    }

    // 取出确认框
    private void showOutDialog(final int position) {
        // The dialog and close listener are built once; the amount hint and confirm listener below
        // are set on every show so they match the row just tapped.
        if (outDialog == null) {
            outView = View.inflate(this, R.layout.dialog_bank_despoit, null);
            TextView title = outView.findViewById(R.id.title);
            title.setText("定期取出");

            ImageView btnClose = outView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outDialog.dismiss();
                }
            });
            outDialog = new AlertDialog.Builder(this).setView(outView).create();
        }
        EditText putMoney = outView.findViewById(R.id.putMoney);
        // The amount is not user input; the field only displays the computed total through its
        // hint.
        putMoney.setEnabled(false);
        // Principal plus accumulated income, summed via their string forms so binary rounding does
        // not show: values 0.1 and 0.2 give the hint amount "0.3".
        BigDecimal money = new BigDecimal(String.valueOf(logData.get(position).getMoney())).add(new BigDecimal(String.valueOf(logData.get(position).getAllIncome())));
        putMoney.setHint("取出可获得" + money.toPlainString() + "元");

        TextView btnConfirm = outView.findViewById(R.id.btnConfirm);
        btnConfirm.setText("确认取出");
        // Replacing the listener each time binds the confirm button to the current position
        // instead of the first one tapped.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outAction(position);
            }
        });
        outDialog.show();
    }

    /**
     * Requires a stored profile whose member uid is not "0"; otherwise it goes to login
     * verification and sends nothing.
     */
    private void outAction(final int position) {
        UserProfileData userProfile = Function.getUserProfile(this);
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> params = new HashMap<>();
            params.put("ac", "out");
            // The tapped record's id identifies which deposit to withdraw, and the profile's
            // formhash is sent with it.
            params.put("orderid", logData.get(position).getId());
            params.put("formhash", userProfile.getVariables().getFormhash());
            params.put("subout", "true");
            NetUtils.post("http://api.example/plugin.php?id=yz_bank:deposit&mobile=2", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String requestUrl) {
                }

                @Override
                public void onSuccess(String str) {
                    ResponseBean responseBean = JSON.parseObject(str, ResponseBean.class);
                    // Only the code "success" counts as done; any other code is shown through
                    // NetError with the server's message.
                    if (responseBean.getCode().equals("success")) {
                        Function.toast(BankLogActivity.this, responseBean.getMsg());
                        // The record's ulock is set to "1" locally and the list redrawn, so no
                        // list reload is needed before closing the dialog.
                        logData.get(position).setUlock("1");
                        logAdapter.updateAdapter(logData);
                        outDialog.dismiss();
                    } else {
                        NetError.showMsg(BankLogActivity.this, responseBean.getCode(), responseBean.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(BankLogActivity.this, code);
                }
            });
        } else {
            Jump.loginVerify(this);
        }
    }
}
