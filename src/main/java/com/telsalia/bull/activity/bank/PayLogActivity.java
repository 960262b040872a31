/*
 * Shows the paged payment log and opens ExtractOrderActivity for a chosen entry. Refresh sets page
 * to 1 and replaces rechargeData, load-more increments page and appends, and both success and
 * failure end in setAdapter. The row index is kept in realPosition so that a status returned by
 * the detail screen is written into that entry and redrawn.
 */
package com.telsalia.bull.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class PayLogActivity extends AppCompatActivity {

    private MyListView rechargeList;
    private PayLogAdapter rechargeAdapter;
    /**
     * Null until the first successful response; PayLogAdapter treats a null list as empty, so a
     * failed first load still shows the empty view.
     */
    private List<ExtractOrderData> rechargeData;
    private int page = 1;
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_log);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("支付记录");

        rechargeList = findViewById(R.id.rechargeList);
        rechargeList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }
            @Override
            public void setLoading() {
                // Advance before fetching; getData reads the page from this field and rolls it
                // back on failure.
                page++;
                getData(true);
            }
        });
        rechargeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Shift by one to index rechargeData, e.g. position 1 opens element 0.
                realPosition = position - 1;
                Intent intent = new Intent(PayLogActivity.this, ExtractOrderActivity.class);
                Bundle bundle = new Bundle();
                // Passes the mode "cz" with the order id, the amount as text and the platform, so
                // the detail screen can act on this entry.
                bundle.putString("mod", "cz");
                bundle.putString("oid", rechargeData.get(realPosition).getOid());
                bundle.putString("money", rechargeData.get(realPosition).getMoney() + "");
                bundle.putString("platform", rechargeData.get(realPosition).getPlatform());
                intent.putExtras(bundle);
                // Request code 0 is what onActivityResult checks.
                startActivityForResult(intent, 0);
            }
        });
        getData(false);
    }

    /**
     * 获取支付记录
     */
    private void getData(final boolean isLoading) {
        Request request = new Request.Builder()
                .url("http://app.example/plugin.php?id=yz_bank:index&ac=czLog&mobile=2&page=" + page)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // Appending changes the list the adapter already shares; replacing needs
                // setAdapter to hand over the new list.
                if (isLoading) {
                    rechargeData.addAll(JSON.parseArray(response, ExtractOrderData.class));
                } else {
                    rechargeData = JSON.parseArray(response, ExtractOrderData.class);
                }
                setAdapter(isLoading);
            }
            @Override
            public void onError(Call call, IOException e) {
                // Restore the page number so the next load-more retries it, then run setAdapter to
                // end the indicator and keep the current rows.
                if (isLoading) page--;
                setAdapter(isLoading);
                Toast.makeText(PayLogActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置列表适配器
     */
    private void setAdapter(boolean isLoading) {
        // The first call builds the empty view in the list's parent and the adapter; later calls
        // pass the current list and end the refresh or load indicator.
        if (rechargeAdapter == null) {
            View view = View.inflate(this, R.layout.common_empty, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) rechargeList.getParent()).addView(view);
            rechargeList.setEmptyView(view);

            rechargeAdapter = new PayLogAdapter(this, rechargeData);
            rechargeList.setAdapter(rechargeAdapter);
        } else {
            rechargeAdapter.updateAdapter(rechargeData);
            if (isLoading) rechargeList.setLoadComplete(); else rechargeList.setRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            // The returned status overwrites the clicked entry so its labels change without
            // another request.
            if (status != null && rechargeData != null) {
                rechargeData.get(realPosition).setStatus(status);
                rechargeAdapter.updateAdapter(rechargeData);
            }
        }
    }
}
