/*
 * Lists activation codes in one of two modes taken from the "mode" extra. "mine" shows the user's
 * own codes; any other value, or none, shows the hall, whose toolbar menu opens the rule page in a
 * browser. Each load posts the current page number and mode to the card endpoint. Pull-to-refresh
 * sets page to 1 before loading, and load-more increments it. setAdapter merges each result into
 * cardData and the adapter, steps page back when a later page comes back empty, and switches the
 * empty view on or off.
 */
package com.telsalia.bull.activity.user;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 激活码列表: 激活码大厅与我的激活码
 */

public class UserCardActivity extends AppCompatActivity {
    /**
     * "mine" or any other value, which is treated as the hall. The adapter receives it too, to
     * pick which buttons each row shows.
     */
    private String mode;

    private List<UserCardData> cardData;
    private ListView cardList;
    private UserCardAdapter cardAdapter;
    private SwipeRefreshView swipeRefresh;
    /**
     * One-based number of the page last requested.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_card);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        mode = getIntent().getStringExtra("mode");
        if (mode != null && mode.equals("mine")) {
            // 我的激活码
            toolbar.setTitle("我的激活码");
        }
        else {
            // 激活码大厅
            toolbar.setTitle("激活码大厅", Gravity.START);
            toolbar.setMenuText("活动说明");
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    // If common data has not been loaded yet, the tap does nothing.
                    CommonData commonData = Function.getCommonData(UserCardActivity.this);
                    if (commonData != null) {
                        Intent intent = new Intent(UserCardActivity.this, WebBrowserActivity.class);
                        intent.putExtra("browserType", "default");
                        intent.putExtra("browserTitle", "活动说明");
                        intent.putExtra("browserAddress", commonData.getRuleUrl().getRuleCard());
                        startActivity(intent);
                    }
                }
            });
        }
        cardList = findViewById(R.id.cardList);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getCardData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request. setAdapter steps it back if the page comes back
                // empty.
                page++;
                getCardData();
            }
        });
        getCardData();
    }

    public void getCardData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        if (mode != null && mode.equals("mine")) {
            // 我的激活码
            map.put("mode", "mine");
        }
        else {
            // 激活码大厅
            map.put("mode", "list");
        }
        NetUtils.post("http://app.example/plugin.php?id=yz_user:card", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                // The response is a JSON array of cards. A failure shows the error and still calls
                // setAdapter(null), so the refresh and loading indicators are stopped.
                List<UserCardData> cardDatas = JSON.parseArray(response, UserCardData.class);
                setAdapter(cardDatas);
            }

            @Override
            public void onFailure(int errCode) {
                NetError.showError(UserCardActivity.this, errCode);
                setAdapter(null);
            }
        });
    }

    private void setAdapter(List<UserCardData> cardDatas) {
        // The first result creates the adapter whatever the page is. The adapter swaps a null list
        // for an empty one.
        if (cardAdapter == null) {
            cardData = cardDatas;
            cardAdapter = new UserCardAdapter(this, cardData, mode);
            cardList.setAdapter(cardAdapter);
        }
        else {
            // On page 1 the result replaces the whole list, and the empty check below decides
            // whether the empty view is shown.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                cardData = cardDatas;
                cardAdapter.updateAdapter(cardData);
            }
            else {
                swipeRefresh.setLoading(false);
                if (cardDatas != null && cardDatas.size() > 0) {
                    if (cardData == null) {
                        cardData = cardDatas;
                    } else {
                        // The adapter holds this same list object, so appending here also extends
                        // its rows before updateAdapter redraws them.
                        cardData.addAll(cardDatas);
                    }
                    cardAdapter.updateAdapter(cardData);
                } else {
                    // No more rows: loading stops and page is stepped back. For example, if page 3
                    // comes back empty, page returns to 2, so the next load-more asks for page 3
                    // again.
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        if (cardData == null || cardData.size() == 0) {
            swipeRefresh.setEmpty(true);
        }
        else {
            swipeRefresh.setEmpty(false);
        }
    }
}
