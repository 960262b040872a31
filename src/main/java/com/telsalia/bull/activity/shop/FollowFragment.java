/*
 * Shows one page of follow records for a given uid, in the mode and uid that newInstance puts in
 * the arguments. onViewCreated wires item clicks, pull-to-refresh and load-more, then fetches the
 * first page. getFollowData posts the page number and uid to the fans or follow page endpoint, and
 * each reply or failure ends in setAdapter. setAdapter creates the adapter on its first call,
 * replaces the list for page 1, appends for later pages, and then updates the empty state.
 */
package com.telsalia.bull.activity.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowFragment extends Fragment {

    /**
     * Pages start at 1. Refresh resets it to 1, load-more increments it before requesting, and
     * setAdapter steps it back when a later page comes back empty.
     */
    private int page = 1;
    private String mode = "fans";
    private String toUid = "0";

    private Context mContext;
    private FollowAdapter followAdapter;
    private List<FollowData.DataBean> followData;
    private ListView followList;
    private SwipeRefreshView swipeRefresh;

    /**
     * The title argument becomes mode: "fans" selects the fans endpoint and fields, and any other
     * value selects the follow ones.
     */
    public static FollowFragment newInstance(String title,String uid) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("toUid",uid);
        FollowFragment fragment = new FollowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            //接收传递的值，并且赋值给mode和toUid
            mode = arguments.getString("title");
            toUid = arguments.getString("toUid");
        }
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_follow, null);
        followList = view.findViewById(R.id.followList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        followList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from this fragment's followData, which after setAdapter is the
                // same list object the adapter holds, so positions stay aligned even after the
                // adapter removes rows.
                if (mode.equals("fans")) {
                    Jump.shop(mContext, followData.get(position).getFans_uid(), null);
                } else {
                    Jump.shop(mContext, followData.get(position).getUid(), null);
                }
            }
        });

        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getFollowData();
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before fetching, and setAdapter rolls it back if that
                // page is empty.
                page++;
                getFollowData();
            }
        });

        getFollowData();
    }

    /**
     * 获取数据
     */
    private void getFollowData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // The uid whose lists are shown; the activity passes "0" when nobody is logged in.
        params.put("uid", toUid);
        String urlPage;
        if (mode.equals("fans")) {
            urlPage = "http://task.sample-app.example/member/user/fansPage";
        } else {
            urlPage = "http://task.sample-app.example/member/user/followPage";
        }
        NetUtils.post(urlPage, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errCode) {
                NetError.showError(mContext, errCode);
                // A failure passes null so the indicators are stopped and the empty state is
                // recomputed.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String result) {
                FollowData followData = JSON.parseObject(result, FollowData.class);
                if (followData.getCode() == 200) {
                    setAdapter(followData.getData());
                } else {
                    NetError.showError(mContext, followData.getCode(), followData.getMsg());
                    setAdapter(null);
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void setAdapter(List<FollowData.DataBean> followData) {
        // The first response, whatever the page, creates the adapter around the received list, and
        // the adapter keeps its own empty list if that list is null.
        if (followAdapter == null) {
            this.followData = followData;
            followAdapter = new FollowAdapter(mContext, this.followData, mode);
            followList.setAdapter(followAdapter);
        } else {
            // onCreateView builds a new ListView whenever the view is recreated, while
            // followAdapter stays on the fragment, so it is reattached here.
            if (followList.getAdapter() == null) followList.setAdapter(followAdapter);
            // Page 1 replaces the list wholesale, and null clears whatever the adapter currently
            // holds.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                this.followData = followData;
                followAdapter.updateAdapter(followData);
            } else {
                swipeRefresh.setLoading(false);
                // New rows are appended to the same list object the adapter holds. For example, on
                // page 3 an empty reply marks the load end and sets page back to 2, so the next
                // load-more asks for page 3 again.
                if (followData != null && followData.size() > 0) {
                    if (this.followData == null) this.followData = new ArrayList<>();
                    this.followData.addAll(followData);
                    followAdapter.updateAdapter(this.followData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // This runs after every response, failures included, and shows the empty state when
        // nothing is held.
        swipeRefresh.setEmpty(this.followData == null || this.followData.size() == 0);
    }

}
