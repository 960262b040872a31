/*
 * Shows a list of goods as rows with an image, a shop icon, a title, a sold count, an optional
 * coupon and a current and crossed-out old price. The constructor and updateAdapter hold the
 * shared list, and getView reads one element per row. Every optional part sets its visibility in
 * both branches, so a recycled row never keeps the state of the item it showed before.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.data.GoodsData;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoodsData> goodsData = new ArrayList<>();

    public GoodsListAdapter(Context mContext, List<GoodsData> goodsData) {
        this.mContext = mContext;
        // A null list leaves the empty default in place, so getCount returns 0 rather than
        // failing.
        if (goodsData != null) this.goodsData = goodsData;
    }

    /**
     * A null list is ignored and no redraw happens; any other list replaces the current one as is.
     */
    public void updateAdapter(List<GoodsData> goodsData) {
        if (goodsData != null) {
            this.goodsData = goodsData;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.goodsData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public class ViewHolder {
        private LinearLayout couponBox;
        private LinearLayout priceBox;
        private ImageView goodsAvatar;
        private ImageView shopType;
        private TextView goodsName;
        private TextView coupon;
        private TextView volume;
        private TextView finalPrice;
        private TextView reservePrice;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates and caches the row's views only when there is no recycled view; otherwise the
        // holder stored in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shop_goods, null);
            holder = new ViewHolder();
            holder.couponBox = (LinearLayout) convertView.findViewById(R.id.couponBox);
            holder.priceBox = (LinearLayout) convertView.findViewById(R.id.priceBox);
            holder.goodsAvatar = (ImageView) convertView.findViewById(R.id.goodsAvatar);
            holder.shopType = (ImageView) convertView.findViewById(R.id.shopType);
            holder.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
            holder.coupon = (TextView) convertView.findViewById(R.id.coupon);
            holder.volume = (TextView) convertView.findViewById(R.id.volume);
            holder.finalPrice = (TextView) convertView.findViewById(R.id.finalPrice);
            holder.reservePrice = (TextView) convertView.findViewById(R.id.reservePrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Picasso loads the picture in the background and shows the placeholder until it arrives;
        // a new request into a recycled ImageView replaces the earlier request for that view.
        Picasso.with(mContext).load(goodsData.get(pos).getPict_url()).placeholder(R.drawable.empty_background).into(holder.goodsAvatar);

        // user_type 1 selects one shop icon, and any other value, including 0, selects the other.
        if (goodsData.get(pos).getUser_type() == 1) { //天猫店
            holder.shopType.setImageResource(R.drawable.icon_tianmao);
        } else {
            holder.shopType.setImageResource(R.drawable.icon_taobao);
        }

        holder.goodsName.setText(goodsData.get(pos).getTitle());
        // The sold count goes between two fixed words, for example volume 120 gives "已售120件".
        holder.volume.setText("已售" + goodsData.get(pos).getVolume() + "件");

        // The coupon box appears only when coupon_info is non-null and non-empty; the amount is
        // preferred when present, for example "5" gives "5元", and otherwise the raw info text is
        // shown.
        if (goodsData.get(pos).getCoupon_info() != null && !goodsData.get(pos).getCoupon_info().isEmpty()) { //有优惠券
            holder.couponBox.setVisibility(View.VISIBLE);
            if (goodsData.get(pos).getCoupon_amount() != null) {
                holder.coupon.setText(goodsData.get(pos).getCoupon_amount() + "元");
            } else {
                holder.coupon.setText(goodsData.get(pos).getCoupon_info());
            }
        } else {
            holder.couponBox.setVisibility(View.GONE);
        }

        // The HTML wraps only the number in bold after the currency sign, for example "9.9" gives
        // ￥ followed by a bold 9.9.
        holder.finalPrice.setText(Html.fromHtml("￥<b>" + goodsData.get(pos).getZk_final_price() + "</b>"));
        // setFlags replaces every paint flag with strike-through plus anti-aliasing, so the old
        // price is drawn crossed out.
        holder.reservePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.reservePrice.getPaint().setAntiAlias(true);
        if (goodsData.get(pos).getReserve_price() != null) {
            holder.reservePrice.setVisibility(View.VISIBLE);
            holder.reservePrice.setText("￥" + goodsData.get(pos).getReserve_price());
        } else {
            holder.reservePrice.setVisibility(View.GONE);
        }

        return convertView;
    }
}
