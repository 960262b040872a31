/*
 * Shows the logged-in member's food-delivery rebate orders as a paged list. onCreate sends a user
 * with no stored token to login and closes; otherwise it wires the adapter and the swipe view. A
 * refresh resets page to 1 and a load-more increments it, and each then calls getOrderData.
 * getOrderData posts the current page and passes the parsed list, or null on any error, to
 * setAdapter. setAdapter replaces or extends the shared orderData list and updates the swipe
 * view's end and empty states, and OrderAdapter renders orderData with labels from statusText.
 */
package com.telsalia.bull.activity.food;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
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
 * 外卖返现订单（外卖“我的” → 订单）：member/rebate/getOrderPageList {page} 分页列表。需要登录。
 * status：1 待结算，2 已到账，3 已失效。
 */
public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Endpoint that getOrderData posts to, with a single form parameter named page.
     */
    private static final String ORDER_URL = "http://task.app-backend.example/member/rebate/getOrderPageList";

    private SwipeRefreshView swipeRefresh;
    /**
     * Backing list shared by setAdapter, which changes its contents, and OrderAdapter, which reads
     * it; the field is final, so the adapter always sees the same list instance.
     */
    private final List<OrderBean> orderData = new ArrayList<>();
    private OrderAdapter orderAdapter;
    /**
     * One-based number of the page last requested. Refresh sets it to 1 and load-more increments
     * it. setAdapter steps it back when a later page comes back empty or failed, so the next
     * load-more asks for that same page again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_order);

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
        toolbar.setTitle("我的订单");

        // Runs before the list and swipe view are bound and returns right after finish, so no
        // request is sent without a token.
        MemberData.MemberBean memberData = Tools.getMemberData(this);
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(this);
            finish();
            return;
        }

        ListView orderList = findViewById(R.id.orderList);
        orderAdapter = new OrderAdapter();
        orderList.setAdapter(orderAdapter);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.appStyleColor));
        swipeRefresh.setFooterEmptyTips("—— 暂无订单，点外卖领返现 ——");
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getOrderData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getOrderData();
            }
        });
        // Initial load, with page still at 1.
        getOrderData();
    }

    /**
     * Sends whatever page holds at call time. fastjson parses the reply into OrderData, and only
     * code 200 counts as success. Every callback path shown ends in one setAdapter call, which is
     * what stops the refresh or loading indicator.
     */
    private void getOrderData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        NetUtils.post(ORDER_URL, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                OrderData data = JSON.parseObject(response, OrderData.class);
                if (data != null && data.getCode() == 200) {
                    setAdapter(data.getData());
                } else {
                    // A body that fails to parse or a non-200 code is treated as an empty page;
                    // the server message is shown only when the body parsed.
                    setAdapter(null);
                    if (data != null) NetError.showError(OrderDetailActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(OrderDetailActivity.this, code);
                setAdapter(null);
            }
        });
    }

    /**
     * Branches on the page value, not on which gesture started the request. Example: page 1
     * returns 10 orders, so the list is replaced by those 10 and load-end is off. A load-more then
     * sets page to 2; if that returns 0 items, page goes back to 1, load-end turns on and
     * orderData keeps its 10 rows.
     */
    private void setAdapter(List<OrderBean> list) {
        if (page == 1) {
            swipeRefresh.setRefreshing(false);
            orderData.clear();
            if (list != null) orderData.addAll(list);
            // An empty or failed first page marks the end of data straight away.
            swipeRefresh.setLoadEnd(list == null || list.isEmpty());
        } else {
            swipeRefresh.setLoading(false);
            if (list != null && list.size() > 0) {
                orderData.addAll(list);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
        }
        orderAdapter.notifyDataSetChanged();
        // The empty state comes from the whole accumulated list, so a failed later page does not
        // set it while earlier rows are loaded.
        swipeRefresh.setEmpty(orderData.isEmpty());
    }

    /**
     * Null and unknown codes return an empty string, so the status view is blanked rather than
     * keeping a recycled row's text.
     */
    private static String statusText(String status) {
        if (status == null) return "";
        switch (status) {
            case "1":
                return "待结算";
            case "2":
                return "已到账";
            case "3":
                return "已失效";
            default:
                return "";
        }
    }

    /**
     * Reads orderData by position only; getItem and getItemId carry no data.
     */
    private class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() { return orderData.size(); }

        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView but looks up the five views on every bind. Every view is set on
            // each call, so a recycled row never keeps old values.
            if (convertView == null) {
                convertView = View.inflate(OrderDetailActivity.this, R.layout.item_food_order, null);
            }
            TextView title = convertView.findViewById(R.id.title);
            TextView date = convertView.findViewById(R.id.date);
            TextView price = convertView.findViewById(R.id.price);
            TextView reward = convertView.findViewById(R.id.reward);
            TextView status = convertView.findViewById(R.id.status);

            OrderBean order = orderData.get(position);
            // Platform code "2" selects one label, and any other value, null included, selects the
            // other.
            String platform = "2".equals(order.getPlatform()) ? "饿了么" : "美团";
            // Falls back to the order id when the shop name is missing.
            title.setText("[" + platform + "] " + (order.getTitle() != null ? order.getTitle() : order.getOrder_id()));
            date.setText("下单时间：" + order.getCreate_time());
            price.setText("实付 ￥" + order.getPay_price());
            reward.setText("返现 ￥" + order.getRebate_price());
            status.setText(statusText(order.getStatus()));
            return convertView;
        }
    }

    /** {code, msg, data:[OrderBean...]} */
    public static class OrderData {
        /**
         * 200 is the only value getOrderData treats as success.
         */
        private int code;
        private String msg;
        /**
         * Null when the server omits it; setAdapter then handles the response like an empty page.
         */
        private List<OrderBean> data;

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

        public List<OrderBean> getData() {
            return data;
        }

        public void setData(List<OrderBean> data) {
            this.data = data;
        }
    }

    /**
     * One order row as sent by the server. Every field, prices and codes included, is a string and
     * is shown without parsing or formatting.
     */
    public static class OrderBean {
        private String order_id;
        private String title; // 店铺名
        private String platform; // 1 美团，2 饿了么
        private String pay_price; // 实付（元）
        private String rebate_price; // 返现（元）
        private String status; // 1 待结算，2 已到账，3 已失效
        /**
         * Shown as-is after the order-time label.
         */
        private String create_time;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getPay_price() {
            return pay_price;
        }

        public void setPay_price(String pay_price) {
            this.pay_price = pay_price;
        }

        public String getRebate_price() {
            return rebate_price;
        }

        public void setRebate_price(String rebate_price) {
            this.rebate_price = rebate_price;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
