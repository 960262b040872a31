/*
 * Shows the people the signed-in user invited, page by page, with a lookup by user id in the same
 * list. getFromData and searchFrom post requests and pass rows to setAdapter. setAdapter uses the
 * shared page and searchMode fields to decide whether to replace or append, then updates the
 * SwipeRefreshView's footer and empty state. The search reply holds one user, which is wrapped
 * into a one-element list. Refresh leaves search mode, and load-more does nothing while searching.
 * Without a stored member token, the screen opens login and closes before any request is sent.
 */
package com.telsalia.bull.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我邀请的人（邀请详情）：member/share/pageList {page} 分页列表，member/share/search {uid} 按用户 ID 查找。需要登录。
 */
public class UserFromActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LIST_URL = "http://task.service.example/member/share/pageList";
    private static final String SEARCH_URL = "http://task.service.example/member/share/search";

    /**
     * One-based page of the full list. It advances on load-more and is rolled back when a page
     * returns no rows.
     */
    private int page = 1;
    /**
     * True while the list shows a search result; paging is disabled in that state.
     */
    private boolean searchMode = false;
    private List<UserFromData.DataBean> fromData = new ArrayList<>();
    private FromAdapter fromAdapter;
    private SwipeRefreshView swipeRefresh;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_from);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.appBackground)
                .navigationBarColor(R.color.appBackground)
                .init();

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setBackground(R.color.appBackground);
        toolbar.setTitleBold();
        toolbar.setTitle("我邀请的人");

        searchText = findViewById(R.id.searchText);
        TextView btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        ListView fromList = findViewById(R.id.fromList);
        fromAdapter = new FromAdapter(this);
        fromList.setAdapter(fromAdapter);
        fromList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps whose position falls outside fromData are ignored.
                if (position >= 0 && position < fromData.size()) {
                    Jump.shop(UserFromActivity.this, fromData.get(position).getUid(), null);
                }
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh always returns to the full list from page 1 and empties the search box
                // to match.
                searchMode = false;
                searchText.setText("");
                page = 1;
                getFromData();
            }

            @Override
            public void onLoadMore() {
                // A search has a single result set, so load-more only stops the loader and marks
                // the end.
                if (searchMode) {
                    swipeRefresh.setLoading(false);
                    swipeRefresh.setLoadEnd();
                    return;
                }
                page++;
                getFromData();
            }
        });

        // The token check runs after the views are wired but before any request. finish plus
        // return keeps the unauthenticated screen from loading or staying behind the login screen.
        MemberData.MemberBean memberData = Function.getMemberData(this);
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(this);
            finish();
            return;
        }
        getFromData();
    }

    private void getFromData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        NetUtils.post(LIST_URL, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                UserFromData data = JSON.parseObject(response, UserFromData.class);
                // Only code 200 counts as success. Other codes reset or end the list through
                // setAdapter(null) and show the server's msg.
                if (data != null && data.getCode() == 200) {
                    setAdapter(data.getData());
                } else {
                    setAdapter(null);
                    if (data != null) NetError.showError(UserFromActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(UserFromActivity.this, code);
                setAdapter(null);
            }
        });
    }

    private void searchFrom(String uid) {
        Tools.hideInput(this);
        // Set before posting, so setAdapter takes the page-1 replace path and marks the load end.
        searchMode = true;
        page = 1;
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        NetUtils.post(SEARCH_URL, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                SearchFromData data = JSON.parseObject(response, SearchFromData.class);
                // Starts empty so every non-failure reply hands setAdapter a list, even when
                // nothing matched.
                List<UserFromData.DataBean> list = new ArrayList<>();
                if (data != null && data.getCode() == 200) {
                    // A hit needs a data object with a uid. For example, code 200 with data null
                    // gives an empty list and the tip "没有找到该用户".
                    if (data.getData() != null && data.getData().getUid() != null) {
                        list.add(data.getData());
                    }
                    setAdapter(list);
                    // These calls must follow setAdapter, which has just called setEmpty. The
                    // footer tip replaces the empty view for a search.
                    swipeRefresh.setFooterEmptyTips(list.isEmpty() ? "没有找到该用户" : "");
                    swipeRefresh.setEmpty(false);
                } else {
                    setAdapter(list);
                    if (data != null) NetError.showError(UserFromActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(UserFromActivity.this, code);
                setAdapter(null);
            }
        });
    }

    /**
     * Page 1 stops the refresh indicator, replaces the rows, and marks the end when searching or
     * empty. Later pages stop loading and append rows, or end and roll page back.
     */
    private void setAdapter(List<UserFromData.DataBean> list) {
        if (page == 1) {
            swipeRefresh.setRefreshing(false);
            // A null list becomes a new empty list, so fromData is never null for the adapter.
            fromData = list != null ? list : new ArrayList<UserFromData.DataBean>();
            swipeRefresh.setLoadEnd(searchMode || fromData.isEmpty());
            if (!searchMode) swipeRefresh.setFooterEmptyTips("没有更多数据了");
        } else {
            swipeRefresh.setLoading(false);
            // For example, page 5 returning no rows marks the load end and sets page back to 4.
            if (list != null && list.size() > 0) {
                fromData.addAll(list);
            } else {
                swipeRefresh.setLoadEnd();
                page--;
            }
        }
        fromAdapter.notifyDataSetChanged();
        swipeRefresh.setEmpty(fromData.isEmpty());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {
            searchText.setError(null);
            String uid = searchText.getText().toString().trim();
            // Blank or whitespace-only input shows an inline error and sends no request.
            if (TextUtils.isEmpty(uid)) {
                searchText.setError("请输入用户ID");
                searchText.requestFocus();
            } else {
                searchFrom(uid);
            }
        }
    }

    /**
     * As an inner class it reads fromData from the activity each time, so it tracks whichever list
     * setAdapter last assigned.
     */
    private class FromAdapter extends BaseAdapter {
        private final Context mContext;

        FromAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return fromData.size();
        }

        @Override
        public Object getItem(int position) {
            return fromData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_from, parent, false);
                holder = new ViewHolder();
                holder.avatar = convertView.findViewById(R.id.avatar);
                holder.nickname = convertView.findViewById(R.id.nickname);
                holder.uid = convertView.findViewById(R.id.uid);
                holder.time = convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserFromData.DataBean item = fromData.get(position);
            if (item.getFace() != null && !item.getFace().isEmpty()) {
                Picasso.with(mContext).load(item.getFace()).placeholder(R.drawable.empty_avatar).into(holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.empty_avatar);
            }
            // A null or empty nickname falls back to "用户" plus the uid.
            holder.nickname.setText(item.getNickname() != null && !item.getNickname().isEmpty() ? item.getNickname() : "用户" + item.getUid());
            holder.uid.setText("ID: " + item.getUid());
            // The "邀请于" prefix appears only when create_time is present; otherwise the field is
            // blank.
            holder.time.setText(item.getCreate_time() != null ? "邀请于 " + item.getCreate_time() : "");
            return convertView;
        }
    }

    private static class ViewHolder {
        private ImageView avatar;
        private TextView nickname, uid, time;
    }
}
