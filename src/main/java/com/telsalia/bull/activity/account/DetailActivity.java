/*
 * Shows one paged list of account records, and chooses the endpoint, extra request fields and
 * toolbar title from the intent extras order, mode and uid. onCreate reads the extras and sends a
 * user without a stored member token to login unless uid is set. It then wires pull-to-refresh and
 * load-more and requests page 1. getData posts the current page and hands the parsed list to
 * setAdapter, which creates, replaces or extends the rows that DetailAdapter draws. The page field
 * is shared by the listeners, getData and setAdapter.
 */
package com.telsalia.bull.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收支明细。
 * 默认为余额明细；order=reward 推广提成，order=credit 积分（分红）记录，mode=store 应用记录；
 * 带 uid 时为管理员查看该用户的明细（admin/api.cash/accountPage，请求头带管理员令牌）。
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * These are the raw intent extras, and any of them may be null; when order and mode are both
     * null and uid is absent, the plain balance list is shown.
     */
    private String order;
    private String mode;
    private String uid;

    /**
     * The page number sent with each request starts at 1. Refresh resets it and load-more raises
     * it before calling getData, and setAdapter lowers it again when a later page comes back
     * empty.
     */
    private int page = 1;
    private SwipeRefreshView swipeRefresh;
    private ListView logList;
    /**
     * When the first answer carries a list, this field and the adapter hold the same list object,
     * so addAll on it is what the adapter then shows.
     */
    private List<DetailData> detailData;
    private DetailAdapter detailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        Function.setStatusBarColor(this, "FULLSCREEN");

        order = getIntent().getStringExtra("order");
        mode = getIntent().getStringExtra("mode");
        uid = getIntent().getStringExtra("uid");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        // A uid comes before every other extra for the title, then mode store, then order reward
        // or credit; anything else gets the plain title.
        if (uid != null) {
            toolbar.setTitle("收支明细(" + uid + ")");
        } else if ("store".equals(mode)) {
            toolbar.setTitle("应用记录");
        } else if ("reward".equals(order)) {
            toolbar.setTitle("推广提成");
        } else if ("credit".equals(order)) {
            toolbar.setTitle("积分记录");
        } else {
            toolbar.setTitle("收支明细");
        }

        // 自己的明细需要登录
        if (uid == null) {
            MemberData.MemberBean memberData = Function.getMemberData(this);
            if (memberData == null || memberData.getToken() == null) {
                // Opens login and returns at once, so no list setup or request runs; finish closes
                // this screen.
                Jump.login(this);
                finish();
                return;
            }
        }

        logList = findViewById(R.id.logList);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over from page 1, and setAdapter treats page 1 as
                // replacing the rows.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page; if that page is empty, setAdapter takes this
                // increment back.
                page++;
                getData();
            }
        });

        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        String url;
        // The endpoint order differs from the title order: order credit goes to its own endpoint
        // even when mode is store, and type is sent only to the shared log endpoint, with store
        // checked before reward.
        if (uid != null) {
            // 管理员查看用户明细
            params.put("uid", uid);
            url = "http://api.service.example/admin/api.cash/accountPage";
        } else if ("credit".equals(order)) {
            url = "http://api.service.example/member/account/creditLogPage";
        } else {
            if ("store".equals(mode)) {
                params.put("type", "store");
            } else if ("reward".equals(order)) {
                params.put("type", "reward");
            }
            url = "http://api.service.example/member/account/logPage";
        }

        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                // A transport failure reaches setAdapter as an empty result, so on a later page it
                // also ends loading and steps page back.
                NetError.showError(DetailActivity.this, code);
                setAdapter(null);
            }

            @Override
            public void onSuccess(String result) {
                DetailData.Result data = JSON.parseObject(result, DetailData.Result.class);
                // Only code 200 counts as success; an answer without a code keeps the int default
                // 0 and falls to the else branch. A null parse shows no message but still clears
                // the loading state through setAdapter(null).
                if (data != null && data.getCode() == 200) {
                    setAdapter(data.getData());
                } else {
                    if (data != null) {
                        NetError.showError(DetailActivity.this, data.getCode(), data.getMsg());
                    }
                    setAdapter(null);
                }
            }
        });
    }

    /**
     * There are three cases: the first answer on this screen creates the adapter, a later page 1
     * replaces the rows, and any other page appends them. For example, a load-more for page 3 that
     * returns an empty list calls setLoadEnd and sets page back to 2, so the next load-more asks
     * for page 3 again.
     */
    private void setAdapter(List<DetailData> list) {
        if (detailAdapter == null) {
            detailData = list;
            detailAdapter = new DetailAdapter(this, detailData);
            logList.setAdapter(detailAdapter);
        } else if (page == 1) {
            // Refresh and load-more have separate indicators, and each branch clears only the one
            // that started it.
            swipeRefresh.setRefreshing(false);
            detailData = list;
            detailAdapter.updateAdapter(detailData);
        } else {
            swipeRefresh.setLoading(false);
            if (list != null && list.size() > 0) {
                detailData.addAll(list);
                detailAdapter.updateAdapter(detailData);
            } else {
                swipeRefresh.setLoadEnd();
                page--;
            }
        }
        // This runs after every branch, so the empty view follows the rows after both a replace
        // and an append.
        swipeRefresh.setEmpty(detailData == null || detailData.size() == 0);
    }

    /**
     * 明细列表：标题、备注、时间和带正负号的数量
     */
    private static class DetailAdapter extends BaseAdapter {

        private final Context mContext;
        /**
         * Starts as an empty list, so getCount works when the activity passes null.
         */
        private List<DetailData> logs = new ArrayList<>();

        DetailAdapter(Context context, List<DetailData> data) {
            mContext = context;
            if (data != null) logs = data;
        }

        void updateAdapter(List<DetailData> data) {
            // A null list is swapped for an empty one, so the rows clear instead of getCount
            // failing.
            logs = data == null ? new ArrayList<DetailData>() : data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int position) {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id because the rows carry no stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and its four views are kept in a ViewHolder tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_detail, null);
                holder = new ViewHolder();
                holder.logsTitle = convertView.findViewById(R.id.logsTitle);
                holder.logsMoney = convertView.findViewById(R.id.logsMoney);
                holder.logsText = convertView.findViewById(R.id.logsText);
                holder.logsTime = convertView.findViewById(R.id.logsTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DetailData item = logs.get(position);
            holder.logsTitle.setText(item.getTitle());

            // 备注；推广提成带上下级 UID
            String text = item.getRemark() == null ? "" : item.getRemark();
            // For example, from_uid 1024 with remark "order A" shows "UID: 1024  order A", and
            // with an empty remark it shows only "UID: 1024".
            if (item.getFrom_uid() != null && !item.getFrom_uid().isEmpty()) {
                text = "UID: " + item.getFrom_uid() + (text.isEmpty() ? "" : "  " + text);
            }
            holder.logsText.setText(text);
            holder.logsTime.setText(item.getCreate_time() == null ? ""
                    : Function.timeFormat("yyyy-MM-dd HH:mm", item.getCreate_time()));

            // 收入红色带 +，支出绿色带 -
            String num = item.getNum() == null ? "0" : item.getNum().trim();
            String unit = item.getUnit() == null ? "" : " " + item.getUnit();
            if (num.startsWith("-")) {
                holder.logsMoney.setTextColor(Color.parseColor("#6eb75d"));
                holder.logsMoney.setText("- " + num.substring(1) + unit);
            } else {
                holder.logsMoney.setTextColor(Color.parseColor("#ff5941"));
                holder.logsMoney.setText("+ " + (num.startsWith("+") ? num.substring(1) : num) + unit);
            }
            return convertView;
        }

        private static class ViewHolder {
            private TextView logsTitle;
            private TextView logsMoney;
            private TextView logsText;
            private TextView logsTime;
        }
    }
}
