/*
 * Shows banned users page by page, or looks up one user by id, using a single list. getDarkData
 * and searchDark both post a request, parse the {code, msg, data} wrapper and pass the rows to
 * setAdapter. setAdapter either replaces the list (page 1) or appends to it, then updates the
 * SwipeRefreshView's footer and empty state. The page, searchMode and requestId fields are shared:
 * each request records a fresh requestId and drops its reply if a newer request has started, so a
 * late list reply cannot overwrite a search result or the reverse. Refresh always leaves search
 * mode, and load-more does nothing while in it.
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
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小黑屋：被封禁的用户。member/common/blacklist {page} 分页列表，member/common/blacksearch {uid} 按用户 ID 查找。
 * extra uid（可选，微信登录被封禁时传入）：打开时直接查找该用户。
 */
public class DarkRoomActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LIST_URL = "http://task.service.example/member/common/blacklist";
    private static final String SEARCH_URL = "http://task.service.example/member/common/blacksearch";

    private int page = 1;
    /**
     * Increments with every request. Only the reply whose captured id still equals this value is
     * applied.
     */
    private int requestId = 0;
    /**
     * True while the list holds a search result. Paging is disabled and the footer tips are set by
     * the search path.
     */
    private boolean searchMode = false;
    /**
     * The adapter reads this field directly, so assigning a new list in setAdapter followed by
     * notifyDataSetChanged is enough to show it.
     */
    private List<DarkRoomData.DarkBean> darkData = new ArrayList<>();
    private DarkRoomAdapter darkAdapter;
    private SwipeRefreshView swipeRefresh;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dark_room);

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
        toolbar.setTitle("小黑屋");

        searchText = findViewById(R.id.searchText);
        TextView btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        ListView darkList = findViewById(R.id.darkList);
        darkAdapter = new DarkRoomAdapter(this);
        darkList.setAdapter(darkAdapter);
        darkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps whose position falls outside darkData are ignored, so the lookup never
                // indexes past the list.
                if (position >= 0 && position < darkData.size()) {
                    Jump.shop(DarkRoomActivity.this, darkData.get(position).getUid(), null);
                }
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新回到完整列表
                searchMode = false;
                // Clearing the box keeps it consistent with the full list that is about to load.
                searchText.setText("");
                page = 1;
                getDarkData();
            }

            @Override
            public void onLoadMore() {
                // A search yields one result set. Load-more therefore just stops the loader and
                // marks the end, without changing page or sending a request.
                if (searchMode) {
                    swipeRefresh.setLoading(false);
                    swipeRefresh.setLoadEnd();
                    return;
                }
                // page advances before the request; setAdapter rolls it back if that page comes
                // back empty.
                page++;
                getDarkData();
            }
        });

        // A non-empty uid extra prefills the box and opens in search mode; otherwise the first
        // page of the full list loads.
        String uid = getIntent().getStringExtra("uid");
        if (uid != null && !uid.isEmpty()) {
            searchText.setText(uid);
            searchDark(uid);
        } else {
            getDarkData();
        }
    }

    private void getDarkData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        // For example, a list request takes id 3 and the user searches (id 4) before it returns.
        // The reply for 3 then sees requestId 4 and is discarded.
        final int id = ++requestId;
        NetUtils.post(LIST_URL, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                if (id != requestId) return;
                // If parsing yields null, the list is reset through setAdapter(null) with no error
                // message.
                DarkRoomData data = JSON.parseObject(response, DarkRoomData.class);
                // Only code 200 counts as success. Any other code resets page 1 or ends loading on
                // later pages, then shows the server's msg.
                if (data != null && data.getCode() == 200) {
                    setAdapter(data.getData());
                } else {
                    setAdapter(null);
                    if (data != null) NetError.showError(DarkRoomActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                if (id != requestId) return;
                NetError.showError(DarkRoomActivity.this, code);
                setAdapter(null);
            }
        });
    }

    private void searchDark(String uid) {
        Tools.hideInput(this);
        // searchMode and page are set before posting, so setAdapter takes the replace path and
        // marks the load end.
        searchMode = true;
        page = 1;
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        final int id = ++requestId;
        NetUtils.post(SEARCH_URL, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                if (id != requestId) return;
                DarkRoomData data = JSON.parseObject(response, DarkRoomData.class);
                if (data != null && data.getCode() == 200) {
                    setAdapter(data.getData());
                    // These calls must follow setAdapter, which has just called setEmpty. An empty
                    // result shows the footer tip "该用户不在小黑屋" instead of the empty view; a hit
                    // clears the tip.
                    swipeRefresh.setFooterEmptyTips(darkData.isEmpty() ? "该用户不在小黑屋" : "");
                    swipeRefresh.setEmpty(false);
                } else {
                    setAdapter(null);
                    if (data != null) NetError.showError(DarkRoomActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                if (id != requestId) return;
                NetError.showError(DarkRoomActivity.this, code);
                setAdapter(null);
            }
        });
    }

    /**
     * Page 1 replaces the rows, stops both refresh and load indicators, and marks the end when
     * searching or when nothing came back. Later pages append rows, or end loading and roll back
     * page.
     */
    private void setAdapter(List<DarkRoomData.DarkBean> list) {
        if (page == 1) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setLoading(false);
            // A null list becomes a new empty list, so darkData is never null for the adapter.
            darkData = list != null ? list : new ArrayList<DarkRoomData.DarkBean>();
            swipeRefresh.setLoadEnd(searchMode || darkData.isEmpty());
            // Outside search mode the footer tip is restored here. In search mode searchDark sets
            // its own tip after this call.
            if (!searchMode) swipeRefresh.setFooterEmptyTips("没有更多数据了");
        } else {
            swipeRefresh.setLoading(false);
            // For example, page 4 returning no rows marks the load end and sets page back to 3.
            if (list != null && list.size() > 0) {
                darkData.addAll(list);
            } else {
                swipeRefresh.setLoadEnd();
                page--;
            }
        }
        darkAdapter.notifyDataSetChanged();
        // Runs last so the empty state reflects the final row count.
        swipeRefresh.setEmpty(darkData.isEmpty());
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
                searchDark(uid);
            }
        }
    }

    /**
     * As an inner class it reads the activity's darkData field each time, so it always follows
     * whichever list that field currently references.
     */
    private class DarkRoomAdapter extends BaseAdapter {
        private final Context mContext;

        DarkRoomAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return darkData.size();
        }

        @Override
        public Object getItem(int position) {
            return darkData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dark_room, parent, false);
                holder = new ViewHolder();
                holder.avatar = convertView.findViewById(R.id.avatar);
                holder.nickname = convertView.findViewById(R.id.nickname);
                holder.uid = convertView.findViewById(R.id.uid);
                holder.reason = convertView.findViewById(R.id.reason);
                holder.time = convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DarkRoomData.DarkBean item = darkData.get(position);
            // A recycled row may still have an earlier image load pending. Cancelling it before
            // setting the default avatar stops that image arriving late.
            if (item.getFace() != null && !item.getFace().isEmpty()) {
                Picasso.with(mContext).load(item.getFace()).placeholder(R.drawable.empty_avatar).into(holder.avatar);
            } else {
                Picasso.with(mContext).cancelRequest(holder.avatar);
                holder.avatar.setImageResource(R.drawable.empty_avatar);
            }
            // A missing nickname falls back to "用户" plus the uid.
            holder.nickname.setText(item.getNickname() != null ? item.getNickname() : "用户" + item.getUid());
            holder.uid.setText("ID: " + item.getUid());
            holder.reason.setText("封禁原因：" + (item.getReason() != null ? item.getReason() : "违反平台规则"));
            // With create_time A and end_time B this gives "A 至 B". With no end_time it gives "A
            // 永久封禁". If both are missing, trim turns " 永久封禁" into "永久封禁".
            String time = item.getCreate_time() != null ? item.getCreate_time() : "";
            if (item.getEnd_time() != null && !item.getEnd_time().isEmpty()) {
                time = time + " 至 " + item.getEnd_time();
            } else {
                time = time + " 永久封禁";
            }
            holder.time.setText(time.trim());
            return convertView;
        }
    }

    private static class ViewHolder {
        private ImageView avatar;
        private TextView nickname, uid, reason, time;
    }

    /**
     * 小黑屋应答 {code, msg, data:[DarkBean...]}（blacklist 与 blacksearch 相同）
     */
    public static class DarkRoomData {
        /**
         * Callers treat only 200 as success; a null data list is shown as empty.
         */
        private int code;
        private String msg;
        private List<DarkBean> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public List<DarkBean> getData() {
            return data;
        }

        public void setData(List<DarkBean> data) {
            this.data = data;
        }

        /**
         * Setter names match the JSON keys, including the underscored create_time and end_time, so
         * fastjson can fill them.
         */
        public static class DarkBean {
            private String uid;
            private String nickname;
            private String face;
            private String reason; // 封禁原因
            private String create_time; // 封禁时间
            private String end_time; // 解封时间，空为永久

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getFace() {
                return face;
            }

            public void setFace(String face) {
                this.face = face;
            }

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }
        }
    }
}
