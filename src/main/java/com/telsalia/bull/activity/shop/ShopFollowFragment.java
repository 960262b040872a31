/*
 * Shows a paged list of users tied to one uid: the users it follows or its followers, depending on
 * the mode given at creation. Tapping a row opens that user's shop. Pull-to-refresh resets the
 * page counter to 1 and load-more increments it; both call getFollowData, whose network callback
 * passes the parsed rows to setAdapter. setAdapter builds the adapter on first use, replaces the
 * rows on page 1 or appends on later pages, and updates the view's load-end and spinner state.
 */
package com.telsalia.bull.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.activity.shop.FollowData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopFollowFragment extends Fragment {
    /**
     * Rows currently shown; page 1 replaces this list and later pages are appended to it in place
     * before it is handed back to the adapter.
     */
    private List<FollowData.VariablesBean.FollowBean> followData;
    private FollowAdapter followAdapter;
    private SwipeRefreshView swipeRefresh;
    private Context mContext;
    private ListView followList;
    /**
     * Index of the last tapped row, kept so onActivityResult knows which row's status to change.
     */
    private int realPosition;
    /**
     * 1-based page number sent to the server; refresh sets it back to 1, and a load-more that
     * returns nothing steps it back one.
     */
    private int page = 1;
    /**
     * Set from the "title" argument to "fans" or "follow"; it chooses both the request type and
     * which uid a tap opens.
     */
    private String mode = "fans";
    private String toUid = "0";

    /**
     * The title argument becomes the mode, so callers pass "follow" or "fans" here rather than
     * display text.
     */
    public static ShopFollowFragment newInstance(String initTitle, String toUid){
        Bundle bundle = new Bundle();
        bundle.putString("title", initTitle);
        bundle.putString("toUid", toUid);
        ShopFollowFragment fragment = new ShopFollowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null){
            mode = bundle.getString("title");
            toUid = bundle.getString("toUid");
        }

        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_shop_follow, null);

        followList = view.findViewById(R.id.followList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        followList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                Intent intent;
                // In fans mode the row's own uid is the follower; otherwise the followed user's id
                // is read from followuid.
                if(mode.equals("fans")){
                    intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", followData.get(position).getUid());
                    mContext.startActivity(intent);

                }else{
                    intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", followData.get(position).getFollowuid());
                    mContext.startActivity(intent);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getFollowData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getFollowData();
            }
        });

        swipeRefresh.setFooterBackground("#ffffff");

        // If the view is recreated while this fragment instance survives, the existing adapter and
        // rows are reattached instead of fetched again.
        if(followAdapter == null){
            getFollowData();

        }else{
            followList.setAdapter(followAdapter);
            if(followData == null || followData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    private void getFollowData(){
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("uid", toUid);
        // A mode other than these two sends no "do" parameter.
        if(mode.equals("fans")){
            params.put("do", "follower");
        }else if(mode.equals("follow")){
            params.put("do", "following");
        }
        String url = "http://api.example/api/mobile/index.php?version=5&module=follow&v=320";
        NetUtils.get(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                NetError.showError(mContext, errorCode);
                // Passing null reuses the empty-result handling in setAdapter: a first load shows
                // an empty list, page 1 clears the rows, and a later page undoes the page
                // increment.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String content) {
                FollowData followData = JSON.parseObject(content, FollowData.class);
                if(followData != null){
                    setAdapter(followData.getVariables().getFollowUser());
                }
            }

            @Override
            public void onBefore(String content) {}
        });
    }

    private void setAdapter(List<FollowData.VariablesBean.FollowBean> tempData){
        // First response: the adapter is built around whatever list arrived, which is null after a
        // failure.
        if(followAdapter == null){
            followData = tempData;
            followAdapter = new FollowAdapter(mContext, followData, mode);
            followList.setAdapter(followAdapter);
            if(followData == null || followData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }else {
            if (page == 1) {
                followData = tempData;
                followAdapter.updateAdapter(followData);
                if (followData == null || followData.size() <= 0) {
                    swipeRefresh.setLoadEnd(true);
                } else {
                    swipeRefresh.setLoadEnd(false);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // Example: load-more moves page from 2 to 3; if page 3 comes back empty, page
                // returns to 2 and loading is marked finished, so a later load-more asks for page
                // 3 again.
                if (tempData != null && tempData.size() > 0) {
                    followData.addAll(tempData);
                    followAdapter.updateAdapter(followData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == 0 && resultCode == Activity.RESULT_OK && data != null){
            String status = data.getStringExtra("status");
            if(status != null && followData != null){
                // Copies the status returned by the opened screen into the tapped row; only
                // requestCode 0 with RESULT_OK is handled.
                followData.get(realPosition).setStatus(status);
            }
            followAdapter.updateAdapter(followData);
        }
    }
}
