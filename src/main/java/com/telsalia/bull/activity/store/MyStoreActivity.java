/*
 * Lists the member's saved store entries one page per request, with two tabs that choose the type
 * sent to the server. Every fetch goes through getStoreData, which posts the current page and type
 * and passes the parsed list to setAdapter. Swipe refresh and tab changes reset page to 1, while
 * load-more increments it. setAdapter replaces the list for page 1 and appends for later pages.
 * Tapping an item opens the detail screen in edit or view mode depending on its status.
 */
package com.telsalia.bull.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStoreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The same list object is held by storeAdapter; later pages are appended to it in place.
     */
    private List<StoreData.DataBean> storeData;
    private ListView storeList;
    private MyStoreAdapter storeAdapter;

    private SwipeRefreshView swipeRefresh;
    /**
     * 1-based number of the page last requested; it is lowered again when a later page comes back
     * empty.
     */
    private int page = 1;
    private String type = "1"; // 1-我的应用, 2-我的模板

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_my_store);

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.appBackground)
                .init();

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setFitsWindows(true);
        toolbar.setBackground(R.color.transparent);
        toolbar.setTitleBold();
        toolbar.setTitle("我的应用");

        TextView post = findViewById(R.id.post);
        post.setOnClickListener(this);

        storeList = findViewById(R.id.storeList);
        storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with no status do nothing on tap. Status "4" or "5" opens the editor and
                // any other status opens a read-only view; the whole item is passed along as JSON.
                if (storeData.get(position).getStatus() != null) {
                    Intent i = new Intent(MyStoreActivity.this, AppViewActivity.class);
                    if (storeData.get(position).getStatus().equals("4") || storeData.get(position).getStatus().equals("5"))
                        i.putExtra("mode", "edit");
                    else i.putExtra("mode", "view");
                    i.putExtra("appJson", JSON.toJSONString(storeData.get(position)));
                    startActivity(i);
                }
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.storeColor));
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from page 1, so setAdapter replaces the list instead of
                // appending.
                page = 1;
                getStoreData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; setAdapter undoes this if the page turns out
                // empty.
                page++;
                getStoreData();
            }
        });

        List<String> titles = Arrays.asList("我的应用", "我的模板");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(titles);
        indicator.setOnItemClickListener(new ViewPagerIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Index 0 selects type "1" and index 1 selects type "2". page returns to 1 so that
                // the new tab replaces the list rather than appending to it.
                switch (index) {
                    case 0:
                        type = "1";
                        break;
                    case 1:
                        type = "2";
                        break;
                }
                page = 1;
                getStoreData();
            }
        });
        // The first load runs with page 1 and type "1".
        getStoreData();
    }

    public void getStoreData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("type", type);
        NetUtils.post("https://api.store.example/member/store/savePage", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                StoreData sd = JSON.parseObject(data, StoreData.class);
                if (sd.getCode() == 200) setAdapter(sd.getData());
                else NetError.showError(MyStoreActivity.this, sd.getCode(), sd.getMsg());
            }

            @Override
            public void onFailure(int what) {
                NetError.showError(MyStoreActivity.this, what);
                // A failure is passed on as a null list. Once the adapter exists, this clears the
                // list on page 1 and counts as the end of data on later pages.
                setAdapter(null);
            }
        });
    }

    private void setAdapter(List<StoreData.DataBean> sd) {

        // The first call only builds the adapter, possibly around null, and does not stop any
        // spinner.
        if (storeAdapter == null) {
            storeData = sd;
            storeAdapter = new MyStoreAdapter(this, storeData);
            storeList.setAdapter(storeAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);

                storeData = sd;
                storeAdapter.updateAdapter(storeData);
            } else {
                swipeRefresh.setLoading(false);

                // A null or empty later page marks the end and undoes the increment. For example,
                // if page 3 comes back empty, page is set back to 2, so the next load-more asks
                // for page 3 again.
                if (sd != null && sd.size() > 0) {
                    storeData.addAll(sd);
                    storeAdapter.updateAdapter(storeData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty view shows whenever the held list is null or has no items, whichever path ran
        // above.
        swipeRefresh.setEmpty(storeData == null || storeData.size() == 0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.searchApp) {
            startActivity(new Intent(this, SearchAppActivity.class));
        } else if (id == R.id.post) {
            startActivity(new Intent(this, PostStoreActivity.class));
        }
    }
}
