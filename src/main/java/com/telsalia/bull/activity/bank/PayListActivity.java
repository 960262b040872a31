/*
 * Shows the paged list of withdrawal orders fetched from the server and lets users in group "1"
 * open an order for review. Pull-to-refresh resets page to 1, replaces the list and refetches the
 * total for the toolbar title, while load-more increments page and appends. Both paths end in
 * setAdapter, which creates PayListAdapter once and afterwards hands it the current list. A click
 * stores the row index in realPosition so that onActivityResult can write the returned status into
 * the same order without reloading.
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
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class PayListActivity extends AppCompatActivity {

    private CommonToolbar toolbar;
    private MyListView bankList;
    private PayListAdapter payListAdapter;
    /**
     * Shared with PayListAdapter: after the first load the adapter holds this same list object, so
     * appends made here reach it directly, while a replacing load assigns a new list that only
     * reaches the adapter through updateAdapter.
     */
    private List<ExtractOrderData> extractOrderData = new ArrayList<>();
    /**
     * Server page number, starting at 1; only load-more advances it, and it is wound back when
     * that request fails.
     */
    private int page = 1;
    /**
     * Index into extractOrderData of the last clicked row, kept so the result from CreditActivity
     * can be applied to that order.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);
        Function.setStatusBarColor(this, "FULLSCREEN");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("提现列表");

        bankList = findViewById(R.id.bankList);
        bankList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
                getDataCount();
            }
            @Override
            public void setLoading() {
                page++;
                getData(true);
            }
        });
        /** 获取用户资料 */
        final UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the data index, so position 3 selects
                // extractOrderData element 2.
                realPosition = position - 1;
                // Only users whose group id is "1" may open the review screen; the profile object
                // was fetched once in onCreate.
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    Intent intent = new Intent(PayListActivity.this, CreditActivity.class);
                    intent.putExtra("uid", extractOrderData.get(realPosition).getUid());
                    intent.putExtra("oid", extractOrderData.get(realPosition).getOid());
                    // Request code 0 is what onActivityResult checks before accepting the returned
                    // status.
                    startActivityForResult(intent, 0);
                } else {
                    Function.toast(PayListActivity.this, "没有审核权限！");
                }
            }
        });
        // The initial load behaves like a refresh: page 1 replaces the list and the title count is
        // requested alongside it.
        getData(false);
        getDataCount();
    }

    /**
     * 获取列表信息
     */
    private void getData(final boolean isLoading) {
        Request request = new Request.Builder()
                .url("http://app.example/plugin.php?id=yz_bank:index&mobile=2&page=" + page)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // Load-more appends the new page to the list the adapter already holds; a refresh
                // replaces the whole list.
                if (isLoading) {
                    extractOrderData.addAll(JSON.parseArray(response, ExtractOrderData.class));
                } else {
                    extractOrderData = JSON.parseArray(response, ExtractOrderData.class);
                }
                setAdapter(isLoading);
            }
            @Override
            public void onError(Call call, IOException e) {
                // Undo the page increment so the next load-more asks for the same page again, e.g.
                // a failed request for page 3 leaves page at 2 and the retry fetches 3.
                if (isLoading) page--;
                // Stop whichever indicator started this request so the list can accept another
                // pull or scroll.
                if (isLoading) bankList.setLoadComplete(); else bankList.setRefreshComplete();
                Toast.makeText(PayListActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取数据总数量
     */
    private void getDataCount() {
        Request request = new Request.Builder().url("http://app.example/plugin.php?id=yz_bank:index&ac=count&mobile=2").build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageEntity obj = JSON.parseObject(response, MessageEntity.class);
                // The count is shown only on a "success" reply; otherwise, or on a network error,
                // the title keeps its plain text.
                if (obj.getMessageval().equals("success")) {
                    toolbar.setTitle("提现列表(" + obj.getMessagestr() + ")");
                }
            }
            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    /**
     * 设置列表适配器
     */
    private void setAdapter(boolean isLoading) {
        // The first response builds the empty-state view, adds it to the list's parent so it can
        // stand in for the list when there are no rows, and installs the adapter.
        if (payListAdapter == null) {
            View view = View.inflate(this, R.layout.common_empty, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) bankList.getParent()).addView(view);
            bankList.setEmptyView(view);

            payListAdapter = new PayListAdapter(this, extractOrderData);
            bankList.setAdapter(payListAdapter);
        } else {
            // Later responses pass the current list, which matters after a refresh because that
            // swaps in a new list object.
            payListAdapter.updateAdapter(extractOrderData);
            if (isLoading) bankList.setLoadComplete(); else bankList.setRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful return from the review screen with a status extra updates the row in
        // place, keeping the rest of the list and the current page.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            if (status != null && extractOrderData != null) {
                extractOrderData.get(realPosition).setStatus(status);
                payListAdapter.updateAdapter(extractOrderData);
            }
        }
    }
}
