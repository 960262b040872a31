/*
 * Lists withdrawal orders page by page and, depending on the "mode" extra, either opens a detail
 * screen for a tapped row or shows an audit dialog whose decision is posted by examine. getData
 * posts the current page (plus uid when present) and hands the parsed list to setAdapter, which
 * builds, replaces or appends rows. The page field is shared by the refresh and load-more
 * listener, setAdapter and examine, so setting it to 1 before getData makes the next response
 * replace the list. realPosition links a detail launch to onActivityResult, which patches that one
 * row in place.
 */
package com.telsalia.bull.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetApi;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows withdrawal records page by page; when the launching intent carries a "uid" extra, that uid
 * is sent with every request. With the extra mode "audit" (admin centre) it lists every member's withdrawal
 * orders from admin/api.cash/page, and a row is paid or refused through admin/api.cash/examine.
 */
public class ExtractLogActivity extends AppCompatActivity {

    /**
     * The list the adapter holds; after a non-empty append it is the same object the adapter draws
     * from, and it stays null until a non-null reply arrives.
     */
    private List<ExtractOrderData> extractData;
    private ListView extractList;
    /**
     * One-based page number sent with each request; it is raised before a load-more and lowered
     * again when that page comes back empty.
     */
    private int page = 1;
    private SwipeRefreshView swipeRefresh;
    private ExtractLogAdapter extractAdapter;
    /**
     * Null when the intent has no "uid" extra, in which case no uid is posted.
     */
    private String uid;
    /**
     * Only the exact value "audit" switches URL, reply parsing and row tap behaviour; null or any
     * other value means the plain record list.
     */
    private String mode;
    /**
     * Index of the row last opened in the detail screen; only set outside audit mode and read back
     * in onActivityResult.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_log);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("提现记录");

        uid = getIntent().getStringExtra("uid");
        mode = getIntent().getStringExtra("mode");

        // 获取提现记录列表
        extractList = findViewById(R.id.extractList);
        extractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before any list has been assigned are ignored, since there is nothing to
                // index.
                if (extractData == null) return;
                if ("audit".equals(mode)) {
                    showAuditDialog(extractData.get(position));
                    return;
                }
                // Remembered so the result from the detail screen can be written to this row;
                // request code 0 is what onActivityResult checks for.
                realPosition = position;
                String orderJson = JSON.toJSONString(extractData.get(realPosition));
                Intent intent = new Intent(ExtractLogActivity.this, ExtractOrderActivity.class);
                intent.putExtra("orderJson", orderJson);
                startActivityForResult(intent, 0);
            }
        });

        // 侧滑加载刷新
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setFooterBackground("#ffffff");
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the list instead of appending to
                // it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Example: showing pages 1 to 3, load-more asks for page 4; if that reply is
                // empty, setAdapter sets page back to 3 so the next load-more asks for 4 again.
                page++;
                getData();
            }
        });

        // 获取数据
        getData();
    }

    private void getData() {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("page", String.valueOf(page));
        if (uid != null) {
            postParams.put("uid", uid);
        }
        // Audit mode uses the admin list endpoint; otherwise the user's record endpoint is queried
        // with the same page and uid parameters.
        String url = "audit".equals(mode) ? NetApi.ADMIN_EXTRACT_LOGS : "https://api.example/plugin.php?id=yz_bank:index&ac=txLog";
        NetUtils.post(url, postParams, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String onBeforeUrl) {
            }

            @Override
            public void onFailure(int code) {
                // A null list makes setAdapter stop the running indicator and handle the page as
                // empty before the error is shown.
                setAdapter(null);
                NetError.showError(ExtractLogActivity.this, code);
            }

            @Override
            public void onSuccess(String data) {
                // The admin reply wraps the rows in a code/msg/data envelope, so its "data" string
                // is what gets parsed; the other endpoint's body is the row array itself.
                if ("audit".equals(mode)) {
                    // 管理接口：{code, msg, data}
                    JSONObject result = JSON.parseObject(data);
                    if (result.getIntValue("code") != 200) {
                        NetError.showError(ExtractLogActivity.this, result.getIntValue("code"), result.getString("msg"));
                    }
                    data = result.getString("data");
                }
                setAdapter(JSON.parseArray(data, ExtractOrderData.class));
            }
        });
    }

    /**
     * The first call builds the adapter (null becomes an empty list inside it); later calls
     * replace on page 1 or append on later pages, stopping the refresh or loading indicator that
     * triggered them.
     */
    private void setAdapter(List<ExtractOrderData> extractData) {
        if (extractAdapter == null) {
            this.extractData = extractData;
            extractAdapter = new ExtractLogAdapter(ExtractLogActivity.this, this.extractData);
            extractList.setAdapter(extractAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                this.extractData = extractData;
                extractAdapter.updateAdapter(this.extractData);
            } else {
                swipeRefresh.setLoading(false);
                // Only a non-empty page is appended, to the same list the adapter holds, or becomes
                // the held list when none is held.
                if (extractData != null && extractData.size() > 0) {
                    if (this.extractData == null) {
                        this.extractData = extractData;
                    } else {
                        this.extractData.addAll(extractData);
                    }
                    extractAdapter.updateAdapter(this.extractData);
                } else {
                    // An empty or failed later page marks the end of data and undoes the page
                    // increment made by onLoadMore.
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }

        // 是否显示为空
        if (this.extractData == null || this.extractData.size() == 0) {
            swipeRefresh.setEmpty(true);
        } else {
            swipeRefresh.setEmpty(false);
        }
    }

    /**
     *  提现审核：已打款（pass）或拒绝（fail，需填原因，金额退回会员余额）
     */
    private void showAuditDialog(final ExtractOrderData order) {
        // Both buttons share one reason field; refusing requires it, paying sends whatever it
        // holds.
        View view = View.inflate(this, R.layout.dialog_task_manage, null);
        ((TextView) view.findViewById(R.id.dialogTitle)).setText("提现审核");
        ((TextView) view.findViewById(R.id.auditTips)).setText("会员：" + order.getUsername() + "（" + order.getMobile() + "）\n"
                + "金额：" + order.getMoney() + " 元，" + (order.getPlatform().equals("2") ? "微信" : "支付宝") + "收款");
        final EditText auditReason = view.findViewById(R.id.auditReason);
        auditReason.setHint("拒绝原因（拒绝时必填）");
        TextView negativeButton = view.findViewById(R.id.negativeButton);
        TextView positiveButton = view.findViewById(R.id.positiveButton);
        negativeButton.setText("拒绝");
        positiveButton.setText("已打款");
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before checking, so a reason of only spaces counts as empty and nothing
                // is sent.
                if (auditReason.getText().toString().trim().isEmpty()) {
                    auditReason.setError("原因不能为空");
                } else {
                    examine(order, "fail", auditReason.getText().toString().trim(), dialog);
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking as paid needs no reason; an empty trimmed string is posted as the
                // remark.
                examine(order, "pass", auditReason.getText().toString().trim(), dialog);
            }
        });
        dialog.show();
    }

    /**
     * Posts the order id, the decision "pass" or "fail" and the remark; on code 200 the dialog
     * closes and page 1 is reloaded, otherwise the dialog stays open with the error shown so the
     * decision can be retried.
     */
    private void examine(ExtractOrderData order, String type, String remark, final AlertDialog dialog) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("cash_order_id", order.getOid());
        postParams.put("type", type);
        postParams.put("remark", remark);
        NetUtils.post(NetApi.ADMIN_EXTRACT_EXAMINE, postParams, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String onBeforeUrl) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ExtractLogActivity.this, code);
            }

            @Override
            public void onSuccess(String data) {
                JSONObject result = JSON.parseObject(data);
                if (result.getIntValue("code") == 200) {
                    Dialog.toast(ExtractLogActivity.this, result.getString("msg"));
                    dialog.dismiss();
                    // 重新获取第一页，显示新的状态
                    page = 1;
                    getData();
                } else {
                    NetError.showError(ExtractLogActivity.this, result.getIntValue("code"), result.getString("msg"));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 更新订单状态
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // Each extra is optional; only the ones returned overwrite the row at realPosition,
            // and the same list is handed back to the adapter to redraw.
            String status = data.getStringExtra("status");
            String platform = data.getStringExtra("platform");
            if (extractData != null) {
                Log.d("tips", "ExtractLogActivity: status=" + status);
                Log.d("tips", "ExtractLogActivity: platform=" + platform);
                if (status != null) {
                    extractData.get(realPosition).setStatus(status);
                }
                if (platform != null) {
                    extractData.get(realPosition).setPlatform(platform);
                }
                extractAdapter.updateAdapter(extractData);
            }
        }
    }

}
