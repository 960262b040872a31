package com.telsalia.bull.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * Shows withdrawal records page by page; when the launching intent carries a "uid" extra, that uid
 * is sent with every request.
 */
public class ExtractLogActivity extends AppCompatActivity {

    private List<ExtractOrderData> extractData;
    private ListView extractList;
    private int page = 1;
    private SwipeRefreshView swipeRefresh;
    private ExtractLogAdapter extractAdapter;
    private String uid;
    /**
     * Index of the row last opened, so the result from the order screen is applied to that same
     * row.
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

        // 获取提现记录列表
        extractList = findViewById(R.id.extractList);
        extractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                // Pull-to-refresh restarts at page 1, where setAdapter replaces the list instead
                // of appending.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request; an empty or failed page makes setAdapter
                // step it back, e.g. an empty page 3 leaves page at 2.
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
        NetUtils.post("https://api.example/plugin.php?id=yz_bank:index&ac=txLog", postParams, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String onBeforeUrl) {
            }

            @Override
            public void onFailure(int code) {
                // A null list tells setAdapter that this page has no data.
                setAdapter(null);
                NetError.showError(ExtractLogActivity.this, code);
            }

            @Override
            public void onSuccess(String data) {
                setAdapter(JSON.parseArray(data, ExtractOrderData.class));
            }
        });
    }

    private void setAdapter(List<ExtractOrderData> extractData) {
        // The first response builds the adapter whatever the page, and clears no refresh or load
        // indicator.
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
                // Only a non-empty page is appended, to the same list the adapter holds.
                if (extractData != null && extractData.size() > 0) {
                    this.extractData.addAll(extractData);
                    extractAdapter.updateAdapter(this.extractData);
                } else {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 更新订单状态
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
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
