/*
 * Lists goods in a pull-to-refresh, load-more list: either a default favorites feed or search
 * results for the "searchContent" extra. getData sends a GET for the feed, or a POST with the
 * URL-encoded search text, stores the parsed list in goodsData, and calls setAdapter. setAdapter
 * creates the adapter and empty view on its first call and later only updates them. Tapping an
 * item opens a link chosen from the item's coupon or plain URLs with an external ACTION_VIEW
 * intent. Searching from the feed starts a new instance of this activity with the text, while
 * searching on a results screen reloads in place.
 */
package com.telsalia.bull.activity.other;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.adapter.GoodsListAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.GoodsData;
import com.telsalia.bull.view.MyListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaoBaoActivity extends AppCompatActivity {

    private MyListView goodsList;

    private List<GoodsData> goodsData;
    private GoodsListAdapter goodsListAdapter;

    /**
     * One-based page number; refresh resets it to 1, load-more increments it, and a failed
     * load-more rolls it back.
     */
    private int page = 1;
    /**
     * Chooses between the favorites feed (null or empty) and search; it is set from the intent and
     * only changed by the search button on a results screen.
     */
    private String searchContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobao);

        // 沉浸式通知栏
        Function.setStatusBarColor(this, "FULLSCREEN");
        // 设置标题栏颜色
        LinearLayout toolbar = (LinearLayout) findViewById(R.id.mToolBar);
        toolbar.setBackgroundColor(Color.parseColor("#fc7946"));

        TextView mTitle = (TextView) findViewById(R.id.titleName);
        mTitle.setText("购物省钱");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        goodsList = (MyListView) findViewById(R.id.goodsList);
        goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Uri uri;
                // List positions are shifted by one against goodsData, so position 1 maps to index
                // 0.
                int index = position - 1;
                // An item with non-empty coupon info prefers coupon_click_url, then
                // coupon_share_url, then item_url; an item without one prefers click_url, then
                // url, then item_url.
                if (goodsData.get(index).getCoupon_info() != null && !goodsData.get(index).getCoupon_info().isEmpty()) {
                    if (goodsData.get(index).getCoupon_click_url() != null) {
                        uri = Uri.parse(goodsData.get(index).getCoupon_click_url());
                    } else if (goodsData.get(index).getCoupon_share_url() != null) {
                        uri = Uri.parse("http://" + goodsData.get(index).getCoupon_share_url());
                    } else {
                        uri = Uri.parse(goodsData.get(index).getItem_url());
                    }
                } else {
                    if (goodsData.get(index).getClick_url() != null) {
                        uri = Uri.parse(goodsData.get(index).getClick_url());
                    } else if (goodsData.get(index).getUrl() != null) {
                        uri = Uri.parse("http://" + goodsData.get(index).getUrl());
                    } else {
                        uri = Uri.parse(goodsData.get(index).getItem_url());
                    }
                }

                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(mIntent);
            }
        });

        goodsList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                page++;
                getData(true);
            }
        });

        final EditText search = (EditText) findViewById(R.id.search);

        Intent intent = getIntent();
        searchContent = intent.getStringExtra("searchContent");
        if (searchContent != null) {
            search.setText(searchContent);
        }

        TextView btnSearch = (TextView) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                // The page is reset first; on the feed screen a new results screen is opened with
                // the typed text, while on a results screen the text is replaced and the list
                // scrolls to the top and reloads.
                if (searchContent == null || searchContent.isEmpty()) {
                    Intent intent = new Intent(TaoBaoActivity.this, TaoBaoActivity.class);
                    intent.putExtra("searchContent", search.getText().toString());
                    startActivity(intent);
                } else {
                    goodsList.setSelection(0);
                    searchContent = search.getText().toString();
                    getData(false);
                }

            }
        });

        getData(false);
    }

    private void getData(final boolean isLoad) {
        Request request;
        if (searchContent == null || searchContent.isEmpty()) {
            Log.d("tag", "getData: no text");
            request = new Request.Builder().url("http://service.example/plugin.php?id=yz_base:apitb&ac=favoritesItem&mobile=2&page=" + page).build();
        } else {
            Log.d("tag", "getData: searchContent=" + searchContent);
            String text = null;
            try {
                // The search text is URL-encoded as UTF-8 before it goes into the form; if
                // encoding throws, text stays null.
                text = URLEncoder.encode(searchContent, "UTF-8");
                Log.d("tag", "getData: text=" + text);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.d("tag", "getData: error");
            }
            FormBody body = new FormBody.Builder()
                    .add("text", text)
                    .build();
            request = new Request.Builder().url("http://service.example/plugin.php?id=yz_base:apitb&ac=material&mobile=2&page=" + page).post(body).build();
        }

        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Undo the increment from setLoading so the next load-more retries the same page;
                // for example, a failed page 4 leaves page at 3.
                if (isLoad) {
                    page--;
                }
                // Called on error too, so the indicator closes; before any success this creates
                // the adapter with a null goodsData.
                setAdapter(isLoad);
                Toast.makeText(TaoBaoActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String string) throws IOException {
                Log.d("tag", "onSuccess: shop：" + string);
                if (isLoad) {
                    // Load-more appends the parsed page to the existing list, and any other
                    // request replaces the list.
                    goodsData.addAll(JSON.parseArray(string, GoodsData.class));
                } else {
                    goodsData = JSON.parseArray(string, GoodsData.class);
                }
                setAdapter(isLoad);
            }
        });
    }

    private void setAdapter(boolean isLoad) {
        // The first call adds an empty-state view filling the list's parent and registers it as
        // the list's empty view, so this happens only once.
        if (goodsListAdapter == null) {
            // 设置空布局
            View view = View.inflate(this, R.layout.common_empty, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) goodsList.getParent()).addView(view, params);
            goodsList.setEmptyView(view);

            goodsListAdapter = new GoodsListAdapter(this, goodsData);
            goodsList.setAdapter(goodsListAdapter);
        } else {
            Log.d("tag", "setAdapter: update");
            goodsListAdapter.updateAdapter(goodsData);
            // Closes the indicator matching the request type; the first call, which creates the
            // adapter, does not close one.
            if (isLoad) {
                goodsList.setLoadComplete();
            } else {
                goodsList.setRefreshComplete();
            }
        }
    }
}
