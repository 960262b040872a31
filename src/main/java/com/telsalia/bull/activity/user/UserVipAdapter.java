/*
 * Pages through VIP level offers, one card per level, and lets the user buy a level above the one
 * they hold. The list and the user's current level (mySort) come from the constructor or from
 * updateAdapter. Each bind compares a level's sort against mySort to choose the button text, style
 * and click action. Cards removed by destroyItem are kept in mViewCaches and rebound by
 * instantiateItem, so every bind must reset any state a previous level left on the view. A
 * confirmed purchase posts the level id, then asks the hosting UserVipActivity to reload its data.
 */
package com.telsalia.bull.activity.user;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.union.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserVipAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * The user's current level as a numeric string; levels whose sort is larger can be bought.
     */
    private String mySort;
    private List<UserVipData.ListBean> userVipData = new ArrayList<>();
    /**
     * Detached page views waiting for reuse; each one carries its ViewHolder as its tag.
     */
    private final LinkedList<View> mViewCaches = new LinkedList<>();

    public UserVipAdapter(Context context, List<UserVipData.ListBean> data, String sort) {
        mContext = context; mySort = sort;
        if (data != null) userVipData = data;
    }

    public void updateAdapter(List<UserVipData.ListBean> data, String sort) {
        mySort = sort;
        if (data != null) userVipData = data;
        else userVipData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userVipData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged, so new data and a new mySort reach the cards already on screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView; ViewHolder holder;
        // A new card is inflated and wired only when no detached view is cached; otherwise the
        // oldest cached view is reused with its holder.
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            itemView = View.inflate(mContext, R.layout.item_user_vip, null);
            holder.vipIcon = itemView.findViewById(R.id.vipIcon);
            holder.title = itemView.findViewById(R.id.title);
            holder.btnOpen = itemView.findViewById(R.id.btnOpen);
            holder.price = itemView.findViewById(R.id.price);
            holder.oldPrice = itemView.findViewById(R.id.oldPrice);
            holder.day = itemView.findViewById(R.id.day);
            holder.fee = itemView.findViewById(R.id.fee);
            holder.num = itemView.findViewById(R.id.num);
            holder.top = itemView.findViewById(R.id.top);
            holder.recharge = itemView.findViewById(R.id.recharge);
            holder.extract = itemView.findViewById(R.id.extract);
            holder.feeLine = itemView.findViewById(R.id.feeLine);
            itemView.setTag(holder);
        } else {
            itemView = mViewCaches.removeFirst();
            holder = (ViewHolder) itemView.getTag();
        }

        holder.day.setText(userVipData.get(position).getDays() + "天");
        holder.title.setText(userVipData.get(position).getName());
        holder.price.setText(userVipData.get(position).getPrice() + "元");
        // setFlags replaces the paint's flags outright, so strike-through and anti-aliasing are
        // set again on each bind.
        holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
        holder.oldPrice.getPaint().setAntiAlias(true); //抗锯齿
        holder.oldPrice.setText(" (原价" + userVipData.get(position).getOld_price() + "元) ");

        // Picks the icon and button background by tier; the already-opened branch below may
        // replace the background with gray.
        switch (userVipData.get(position).getSort()) {
            case "1":
                holder.vipIcon.setImageResource(R.drawable.group_icon13);
                holder.btnOpen.setBackgroundResource(R.drawable.background_vip_normal_radius20);
                break;
            case "2":
                holder.vipIcon.setImageResource(R.drawable.vip_month);
                holder.btnOpen.setBackgroundResource(R.drawable.background_vip_month_radius20);
                break;
            case "3":
                holder.vipIcon.setImageResource(R.drawable.vip_year);
                holder.btnOpen.setBackgroundResource(R.drawable.background_vip_year_radius20);
                break;
        }

        // Both sort strings must parse as integers. Example with mySort "2": sort "3" gives 3 > 2,
        // so the button reads "立即开通"; sort "1" or "2" is not greater, so it reads "已经开通" on a gray
        // background.
        if (Integer.parseInt(userVipData.get(position).getSort()) > Integer.parseInt(mySort)) {
            holder.btnOpen.setText("立即开通");
        } else {
            holder.btnOpen.setText("已经开通");
            holder.btnOpen.setBackgroundResource(R.drawable.gray_radius_gradient20);
        }

        // Visibility is set in both branches because a reused card may still carry the other
        // branch's state.
        if ("niubang".equals(Platform.union.getValue())) {
            holder.feeLine.setVisibility(View.VISIBLE);
            holder.fee.setVisibility(View.VISIBLE);
            holder.fee.setText(Html.fromHtml("发布任务：服务费 <font color='#ff5941'>" + userVipData.get(position).getTask_fee() + "%</font>"));
        } else {
            holder.fee.setVisibility(View.GONE);
            holder.feeLine.setVisibility(View.GONE);
        }

        holder.num.setText(Html.fromHtml("发布数量：可发布 <font color='#ff5941'>" + userVipData.get(position).getTask_post_max() + "个</font>"));
        // A top fee of "0" or "10" is shown as no discount instead of as a percentage.
        if (userVipData.get(position).getTop_fee().equals("0") || userVipData.get(position).getTop_fee().equals("10")) {
            holder.top.setText(Html.fromHtml("置顶任务：置顶费 <font color='#ff5941'>无折扣</font>"));
        } else {
            holder.top.setText(Html.fromHtml("置顶任务：置顶费 <font color='#ff5941'>" + userVipData.get(position).getTop_fee() + "%</font>"));
        }
        holder.recharge.setText(Html.fromHtml("充值可提：手续费 <font color='#ff5941'>" + userVipData.get(position).getBalance_fee() + "%</font>"));
        holder.extract.setText(Html.fromHtml("赚钱秒到：手续费 <font color='#ff5941'>" + userVipData.get(position).getIncome_fee() + "%</font>"));

        // The listener is replaced on every bind, so a reused card never keeps the previous
        // level's position; the comparison is repeated at click time against the current mySort.
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt((userVipData.get(position).getSort())) > Integer.parseInt(mySort)) {
                    Dialog.showConfirmDialog(mContext, "确认开通" + userVipData.get(position).getName() + "?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm dialog stays open here; buyVipAction hides it only when
                            // the purchase returns code 200.
                            buyVipAction(userVipData.get(position).getLevel_id());
                        }
                    });
                } else {
                    Dialog.toast(mContext, "VIP到期后才能再次购买！");
                }
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is cached before it is detached so the next instantiateItem can rebind it
        // instead of inflating a new one.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    private static class ViewHolder {
        private ImageView vipIcon;
        private TextView title;
        private TextView btnOpen;
        private TextView price;
        private TextView oldPrice;
        private TextView day;
        private TextView fee;
        private TextView num;
        private TextView top;
        private TextView recharge;
        private TextView extract;
        private View feeLine;
    }

    private void buyVipAction(String levelId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("level_id", levelId);
        NetUtils.post("http://task.example/member/level/buy", paramsMap, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String response) { }
            @Override
            public void onSuccess(String response) {
                final MsgResult result = JSON.parseObject(response, MsgResult.class);
                // On code 200 the message is shown, the confirm dialog is hidden and the data
                // reloaded; mContext must be a UserVipActivity or the cast fails. Other codes go
                // with their message to NetError.
                if (result.getCode() == 200) {
                    Dialog.toast(mContext , result.getMsg());
                    Dialog.hideConfirmDialog();
                    ((UserVipActivity) mContext).getVipData();
                } else {
                    NetError.showError(mContext, result.getCode(), result.getMsg());
                }
            }
            @Override
            public void onFailure(int errorIndex) {
                NetError.showError(mContext, errorIndex);
            }
        });

    }
}
