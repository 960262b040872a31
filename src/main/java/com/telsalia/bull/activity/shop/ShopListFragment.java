/*
 * Lists recommended users page by page and opens a user's shop when a row is tapped. Every request
 * goes through loadPage with the current page number, and every reply or failure lands in
 * setAdapter. setAdapter creates the adapter on the first reply, replaces the rows when page is 1,
 * or appends them on later pages. Pull-to-refresh sets page back to 1 and load-more increments it
 * before calling loadPage; setAdapter undoes that increment when a later page comes back empty.
 * The adapter and row list live in fields, so they outlast a recreated view and are attached to it
 * again.
 */
package com.telsalia.bull.activity.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐关注（推荐商家）：付费推荐的用户，新推荐的在前
 * member/user/recommendPage {page} → FollowData（data 中每条的 uid 为被推荐的用户）
 */
public class ShopListFragment extends Fragment {

    /**
     * Taken from getActivity in onCreateView and used for inflation, image loading, error dialogs
     * and jumps.
     */
    private Context mContext;
    /**
     * One-based page number. setAdapter reads it when the reply arrives to choose between
     * replacing and appending rows.
     */
    private int page = 1;
    private ListView shopList;
    private SwipeRefreshView swipeRefresh;
    private ShopAdapter shopAdapter;
    /**
     * The row list the adapter reads on every call. It is replaced on page 1, appended on later
     * pages, and never null once the adapter exists.
     */
    private List<FollowData.DataBean> shopData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_shop_list, null);
        shopList = view.findViewById(R.id.shopList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes shopData directly, and that row's uid goes to the
                // shop jump with null as the third argument.
                Jump.shop(mContext, shopData.get(position).getUid(), null);
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadPage();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadPage();
            }
        });
        // On a recreated view the kept adapter is set again, so the old rows show while the reload
        // below runs.
        if (shopAdapter != null) shopList.setAdapter(shopAdapter);
        getShopData();
    }

    /**
     * 重新获取推荐列表（第一页）
     */
    public void getShopData() {
        // Resetting page first makes the next reply replace rows instead of appending them. The
        // shopList check skips the request when no view exists yet, but the page still resets.
        page = 1;
        if (shopList != null) {
            loadPage();
        }
    }

    private void loadPage() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        NetUtils.post("http://task.sample-app.example/member/user/recommendPage", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                // Replies can arrive after the fragment is detached; returning early avoids
                // touching views or a null context.
                if (!isAdded()) return;
                FollowData followData = JSON.parseObject(response, FollowData.class);
                if (followData.getCode() == 200) {
                    setAdapter(followData.getData());
                } else {
                    // A null list makes setAdapter clear the rows on page 1, or end loading and
                    // roll the page back on later pages.
                    setAdapter(null);
                    NetError.showError(mContext, followData.getCode(), followData.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                if (!isAdded()) return;
                setAdapter(null);
                NetError.showError(mContext, code);
            }
        });
    }

    /**
     * Example: on page 3, an empty reply calls setLoadEnd and drops page to 2, so the next
     * load-more asks for page 3 again. A non-empty page 3 is appended to the rows from pages 1 and
     * 2.
     */
    private void setAdapter(List<FollowData.DataBean> listData) {
        if (shopAdapter == null) {
            // The first reply sets up the adapter whatever the page is, substituting an empty list
            // for null so getCount never sees null.
            shopData = listData != null ? listData : new ArrayList<FollowData.DataBean>();
            shopAdapter = new ShopAdapter();
            shopList.setAdapter(shopAdapter);
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
            shopData = listData != null ? listData : new ArrayList<FollowData.DataBean>();
            shopAdapter.notifyDataSetChanged();
        } else {
            swipeRefresh.setLoading(false);
            if (listData != null && listData.size() > 0) {
                shopData.addAll(listData);
                shopAdapter.notifyDataSetChanged();
            } else {
                swipeRefresh.setLoadEnd();
                page--;
            }
        }
        // Runs after every branch, so the empty state follows the final row count, including after
        // a failed refresh.
        swipeRefresh.setEmpty(shopData.size() == 0);
    }

    /**
     * 推荐用户一行：头像、UID、推荐时间
     */
    private class ShopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer field on each call, so a list swapped in by setAdapter is picked up
            // by notifyDataSetChanged.
            return shopData.size();
        }

        @Override
        public Object getItem(int position) {
            return shopData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The three task views are hidden only when a row is first inflated. Recycled rows
                // stay hidden because nothing shows those views again.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_follow, parent, false);
                convertView.findViewById(R.id.taskClass).setVisibility(View.GONE);
                convertView.findViewById(R.id.taskReward).setVisibility(View.GONE);
                convertView.findViewById(R.id.taskType).setVisibility(View.GONE);
            }
            RoundedImageView userAvatar = convertView.findViewById(R.id.userAvatar);
            TextView taskTitle = convertView.findViewById(R.id.taskTitle);
            TextView taskTime = convertView.findViewById(R.id.taskTime);
            FollowData.DataBean item = shopData.get(position);
            taskTitle.setText("UID: " + item.getUid());
            taskTime.setText(item.getCreate_time() != null ? "推荐时间: " + item.getCreate_time() : "");
            // The avatar is fetched by uid, with a placeholder shown while it loads.
            Picasso.with(mContext).load("http://task.sample-app.example/member/common/getFace&uid=" + item.getUid())
                    .placeholder(R.drawable.empty_avatar).into(userAvatar);
            return convertView;
        }
    }
}
