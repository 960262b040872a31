/*
 * Shows a paged list of reward records loaded from the server, with pull-to-refresh and load-more.
 * onCreate sets up the toolbar and list, then registers a listener that changes the page counter
 * before calling getData. getData requests that page and either appends the parsed records or
 * replaces the whole list. It then hands the result to setAdapter, which creates the adapter on
 * the first response or otherwise updates it and ends the matching loading indicator.
 */
package com.telsalia.bull.activity.bank;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.adapter.RewardAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 推广提成记录
 */
public class RewardActivity extends AppCompatActivity {
    /**
     * Replaced as a whole on refresh and extended on load-more; setAdapter passes the current
     * reference to the adapter each time.
     */
    private List<CreditData> creditData = new ArrayList<>();
    private RewardAdapter rewardAdapter;
    /**
     * Read when getData builds the request, so each listener changes it before calling getData;
     * starts at 1.
     */
    private int page = 1;
    private MyListView rewardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("推广提成");

        rewardList = (MyListView) findViewById(R.id.rewardList);
        rewardList.setOnRefreshListener(new MyListView.OnRefreshListener() {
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

        // The first load uses loadMore false, so its response replaces the list, and the following
        // setAdapter call creates the adapter.
        getData(false);
    }

    private void getData(final boolean loadMore) {
        NetUtils.onRequest(new Request.Builder()
                        .url("http://app.example/plugin.php?id=yz_user:user&ac=reward&mobile=2&page=" + page).build(),
                new NetUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        // A failed load-more rolls the page back so the next load-more asks for
                        // the same page again: page 3 fails, page returns to 2, and the next
                        // load-more requests 3.
                        if (loadMore)page--;
                        setAdapter(loadMore);
                        Toast.makeText(RewardActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String responses) throws IOException {
                        if (loadMore) {
                            creditData.addAll(JSON.parseArray(responses, CreditData.class));
                        } else {
                            // Refresh swaps in a new list object; the adapter only sees it because
                            // setAdapter passes it through updateAdapter.
                            creditData = JSON.parseArray(responses, CreditData.class);
                        }
                        setAdapter(loadMore);
                    }
                });
    }

    private void setAdapter(boolean isLoadMore) {
        // The adapter is null only until the first response, success or failure, so the empty view
        // is added to the list's parent a single time.
        if (rewardAdapter == null) {
            //绑定空数据界面
            View view = View.inflate(this, R.layout.common_empty, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) rewardList.getParent()).addView(view);
            rewardList.setEmptyView(view);//如果无数据，则显示空布局

            rewardAdapter = new RewardAdapter(this, creditData);
            rewardList.setAdapter(rewardAdapter);
        } else {
            rewardAdapter.updateAdapter(creditData);
            // The flag chooses which completion to signal, so the indicator that is stopped
            // matches the gesture that started the request.
            if (isLoadMore) {
                rewardList.setLoadComplete();
            } else {
                rewardList.setRefreshComplete();
            }
        }
    }
}
