/*
 * Shows discount goods as a row of category chips above a paged list with pull-to-refresh.
 * onCreate adds the local "全部" chip with id "0", then requests the server categories and the first
 * page of goods. Choosing another chip resets page to 1 and fetches again. Each goods request
 * takes a new number from goodsRequest, and any reply that isn't from the newest request is
 * dropped, so a slow reply for an old category or page can't overwrite newer results. setAdapter
 * either replaces goodsData on page 1 or appends to it. A tap opens http links in the in-app
 * browser and hands any other link to ShareSDK.weChatMinApp as a path.
 */
package com.telsalia.bull.activity.food;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.ShareSDK;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领券商品（饿了么商品）：外卖底部“商家”、应用市场 alimama 条目进入。
 * 分类 common/getElmGoodsCate，商品分页 common/getElmGoodsPageList {page, cate_id}；
 * 点击商品：网页链接用内置浏览器打开，否则为饿了么小程序路径。
 */
public class GoodsActivity extends AppCompatActivity {

    /**
     * Both endpoints are called through NetUtils.foodPost.
     */
    private static final String GOODS_CATE_URL = "http://food.partner.example/common/getElmGoodsCate";
    private static final String GOODS_LIST_URL = "http://food.partner.example/common/getElmGoodsPageList";

    private LinearLayout cateBox;
    private SwipeRefreshView swipeRefresh;
    /**
     * GoodsAdapter reads this list directly. That is why every change goes through setAdapter,
     * which ends with notifyDataSetChanged.
     */
    private final List<GoodsBean> goodsData = new ArrayList<>();
    private GoodsAdapter goodsAdapter;
    /**
     * Page numbers start at 1. A later page that comes back empty sets this back by one.
     */
    private int page = 1;
    /**
     * Sent as cate_id. It starts at "0" to match the local "全部" chip, so that chip is selected
     * first.
     */
    private String cateId = "0"; // 0 为全部
    /**
     * Only one chip is highlighted at a time; setChecked resets the previous one.
     */
    private TextView checkedCate;
    /**
     * For example, request 3 is for category A and request 4 for category B. If reply 3 arrives
     * after request 4 was sent, it is ignored because goodsRequest is already 4.
     */
    private int goodsRequest; // 最新一次商品请求的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_goods);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.whiteColor)
                .navigationBarColor(R.color.whiteColor)
                .init();

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setBackground(R.color.whiteColor);
        toolbar.setTitleBold();
        toolbar.setTitle("领券购物");

        cateBox = findViewById(R.id.cateBox);
        ListView goodsList = findViewById(R.id.goodsList);
        goodsAdapter = new GoodsAdapter();
        goodsList.setAdapter(goodsAdapter);
        goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Range-checked because the list can be cleared or replaced between drawing and
                // tapping.
                if (position >= 0 && position < goodsData.size()) {
                    openGoods(goodsData.get(position));
                }
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.appStyleColor));
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getGoodsData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getGoodsData();
            }
        });

        // Added before the server categories so it comes first in cateBox, and it is highlighted
        // at once because cateId starts as "0". The two requests then run side by side.
        addCate("0", "全部");
        getCateData();
        getGoodsData();
    }

    /** 商品分类 */
    private void getCateData() {
        // Sent with no parameters. A failure only shows the error and leaves just "全部".
        NetUtils.foodPost(GOODS_CATE_URL, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                CateData cateData = JSON.parseObject(response, CateData.class);
                if (cateData != null && cateData.getCode() == 200) {
                    if (cateData.getData() != null) {
                        for (CateBean cate : cateData.getData()) {
                            // Server categories go after "全部", in the order the reply lists them.
                            addCate(cate.getId(), cate.getName());
                        }
                    }
                } else if (cateData != null) {
                    NetError.showError(GoodsActivity.this, cateData.getCode(), cateData.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(GoodsActivity.this, code);
            }
        });
    }

    private void addCate(final String id, String name) {
        final TextView cate = new TextView(this);
        cate.setText(name);
        cate.setGravity(Gravity.CENTER);
        int padding = Function.dpToPx(this, 10);
        // The vertical padding is half the horizontal padding, using integer division.
        cate.setPadding(padding, padding / 2, padding, padding / 2);
        cate.setTextColor(ContextCompat.getColor(this, R.color.textColorNormal));
        cate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chip that is already selected does nothing. Otherwise the chip is
                // highlighted, page is reset to 1 and the new category is fetched.
                if (!id.equals(cateId)) {
                    cateId = id;
                    setChecked(cate);
                    page = 1;
                    getGoodsData();
                }
            }
        });
        cateBox.addView(cate);
        // A chip created for the current category is highlighted straight away.
        if (id.equals(cateId)) setChecked(cate);
    }

    private void setChecked(TextView cate) {
        // Null only before the first chip has been highlighted.
        if (checkedCate != null) {
            checkedCate.setTextColor(ContextCompat.getColor(this, R.color.textColorNormal));
        }
        cate.setTextColor(ContextCompat.getColor(this, R.color.appStyleColor));
        checkedCate = cate;
    }

    /** 当前分类的一页商品 */
    private void getGoodsData() {
        // The counter is raised before being captured, so this callback holds its own number for
        // the staleness checks below.
        final int request = ++goodsRequest;
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("cate_id", cateId);
        NetUtils.foodPost(GOODS_LIST_URL, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                // Stale replies are dropped before parsing, so neither the list nor the indicators
                // change.
                if (request != goodsRequest) return;
                GoodsData data = JSON.parseObject(response, GoodsData.class);
                if (data != null && data.getCode() == 200) {
                    setAdapter(data.getData());
                } else {
                    // A non-200 reply is handled like an empty page: on page 1 it clears the list,
                    // and on a later page it steps page back.
                    setAdapter(null);
                    if (data != null) NetError.showError(GoodsActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                if (request != goodsRequest) return;
                NetError.showError(GoodsActivity.this, code);
                setAdapter(null);
            }
        });
    }

    private void setAdapter(List<GoodsBean> list) {
        // Page 1 stops both indicators, replaces the list, and marks the end when nothing came
        // back. This covers first loads, refreshes and category changes.
        if (page == 1) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setLoading(false);
            goodsData.clear();
            if (list != null) goodsData.addAll(list);
            swipeRefresh.setLoadEnd(list == null || list.isEmpty());
        } else {
            swipeRefresh.setLoading(false);
            // For example, if page 3 comes back empty, page returns to 2 and the end is marked, so
            // the next load-more asks for page 3 again.
            if (list != null && list.size() > 0) {
                goodsData.addAll(list);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
        }
        goodsAdapter.notifyDataSetChanged();
        // The empty state depends on the combined list, not on the last reply alone.
        swipeRefresh.setEmpty(goodsData.isEmpty());
    }

    private void openGoods(GoodsBean goods) {
        String link = goods.getLink();
        // Goods without a link can't be opened, so the tap is ignored.
        if (link == null || link.isEmpty()) return;
        // The prefix check also matches https links.
        if (link.startsWith("http")) {
            Jump.browser(this, goods.getTitle(), link, null);
        } else {
            ShareSDK.weChatMinApp(this, "YOUR_ELM_MINIPROGRAM_ID", link);
        }
    }

    private class GoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() { return goodsData.size(); }

        /**
         * getItem and getItemId return fixed values. The click handler reads goodsData directly
         * instead.
         */
        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(GoodsActivity.this, R.layout.item_food_goods, null);
            }
            ImageView goodsPic = convertView.findViewById(R.id.goodsPic);
            TextView goodsName = convertView.findViewById(R.id.goodsName);
            TextView coupon = convertView.findViewById(R.id.coupon);
            TextView volume = convertView.findViewById(R.id.volume);
            TextView finalPrice = convertView.findViewById(R.id.finalPrice);
            TextView reservePrice = convertView.findViewById(R.id.reservePrice);

            GoodsBean goods = goodsData.get(position);
            // The placeholder is set first so a recycled row doesn't show the previous goods'
            // image while the new one loads.
            goodsPic.setImageResource(R.drawable.empty_background);
            ImageTool.setPicasso(GoodsActivity.this, goods.getPic(), goodsPic);
            goodsName.setText(goods.getTitle());
            // A null sales value shows as "月售0".
            volume.setText("月售" + (goods.getSales() != null ? goods.getSales() : "0"));
            // The coupon shows only when it is non-empty and not "0". For example, "5" shows as "券
            // 5元".
            if (goods.getCoupon() != null && !goods.getCoupon().isEmpty() && !goods.getCoupon().equals("0")) {
                coupon.setVisibility(View.VISIBLE);
                coupon.setText("券 " + goods.getCoupon() + "元");
            } else {
                coupon.setVisibility(View.GONE);
            }
            // Html.fromHtml makes the amount after the currency sign bold.
            finalPrice.setText(Html.fromHtml("￥<b>" + goods.getPrice() + "</b>"));
            if (goods.getOriginal_price() != null && !goods.getOriginal_price().isEmpty()) {
                reservePrice.setVisibility(View.VISIBLE);
                // setFlags replaces the paint's flags, so anti-alias is set again together with
                // the strike-through.
                reservePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                reservePrice.setTextColor(Color.GRAY);
                reservePrice.setText("￥" + goods.getOriginal_price());
            } else {
                reservePrice.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /** common/getElmGoodsCate → {code, msg, data:[{id, name}]} */
    public static class CateData {
        /**
         * A code missing from the reply reads as 0, which getCateData reports as an error.
         */
        private int code;
        private String msg;
        private List<CateBean> data;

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

        public List<CateBean> getData() {
            return data;
        }

        public void setData(List<CateBean> data) {
            this.data = data;
        }
    }

    public static class CateBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /** common/getElmGoodsPageList → {code, msg, data:[GoodsBean...]} */
    public static class GoodsData {
        /**
         * As in CateData, a missing code reads as 0, and getGoodsData then treats the reply as an
         * empty page.
         */
        private int code;
        private String msg;
        private List<GoodsBean> data;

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

        public List<GoodsBean> getData() {
            return data;
        }

        public void setData(List<GoodsBean> data) {
            this.data = data;
        }
    }

    public static class GoodsBean {
        private String goods_id;
        private String title;
        private String pic;
        private String price; // 券后价（元）
        private String original_price; // 原价（元）
        private String coupon; // 优惠券金额（元），"0" 为没有
        private String sales; // 月销量
        private String link; // 网页地址或饿了么小程序路径

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(String original_price) {
            this.original_price = original_price;
        }

        public String getCoupon() {
            return coupon;
        }

        public void setCoupon(String coupon) {
            this.coupon = coupon;
        }

        public String getSales() {
            return sales;
        }

        public void setSales(String sales) {
            this.sales = sales;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
