/*
 * Builds one pager page per VipLevelBean in the current UserVipData. Detached page views are
 * reused through a cache, and a ViewHolder tag means each page's widgets are looked up only when
 * its view is first inflated. Each page combines its own level fields with top-level values
 * (isVip, flag, prices) to choose title, icon, price and button state. On a paid page, a non-VIP's
 * button press opens a confirmation dialog that posts a purchase. On success the adapter asks the
 * hosting UserVipActivity to reload, and the data returns through updateAdapter,
 * notifyDataSetChanged and getItemPosition returning POSITION_NONE, so every page is rebuilt. The
 * context passed in must therefore be a UserVipActivity.
 */
package com.telsalia.bull.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.bank.AssetsActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;

import java.io.IOException;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserVipAdapter extends PagerAdapter {

    /**
     * Starts as an empty bean so getCount can answer 0 before any data arrives; the constructor
     * and updateAdapter never replace it with null.
     */
    private UserVipData userVipData = new UserVipData();
    /**
     * Views detached by destroyItem, reused first-in-first-out by instantiateItem; every cached
     * view carries a ViewHolder tag.
     */
    private LinkedList<View> mViewCaches = new LinkedList<>();
    private Context mContext;

    /**
     * A null data argument keeps the empty bean.
     */
    public UserVipAdapter(Context context, UserVipData data) {
        this.mContext = context;
        if (data != null) {
            this.userVipData = data;
        }
    }

    /**
     * A null argument is ignored and triggers no redraw.
     */
    public void updateAdapter(UserVipData data) {
        if (data != null) {
            this.userVipData = data;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null level list means zero pages. The bind code relies on this, since it reads
        // getVipLevel() without a check whenever a page exists.
        if (userVipData.getVipLevel() != null) {
            return userVipData.getVipLevel().size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        Log.d("myLogs", "UserVipAdapter: position=" + position);
        View view;
        final ViewHolder viewHolder;
        if (mViewCaches.size() == 0) { // 当缓存为0的时候，也就是第一次加载的时候，make一个新的Item
            // 第一个加载的时候 初始化所有要加在item的View的变量
            viewHolder = new ViewHolder();
            // 获取item的布局
            view = View.inflate(mContext, R.layout.item_user_vip, null);
            viewHolder.itemBox = view.findViewById(R.id.itemBox);
            viewHolder.vipIcon = view.findViewById(R.id.vipIcon);
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.btnOpen = view.findViewById(R.id.btnOpen);
            viewHolder.price = view.findViewById(R.id.price);
            viewHolder.oldPrice = view.findViewById(R.id.oldPrice);
            viewHolder.day = view.findViewById(R.id.day);
            viewHolder.post = view.findViewById(R.id.post);
            viewHolder.top = view.findViewById(R.id.top);
            viewHolder.recharge = view.findViewById(R.id.recharge);
            viewHolder.extract = view.findViewById(R.id.extract);
            viewHolder.more = view.findViewById(R.id.more);
            // 给布局设置标记
            view.setTag(viewHolder);
        } else { // 当缓存不为0，复用缓存的view
            view = mViewCaches.removeFirst();
            viewHolder = (ViewHolder) view.getTag();
        }

        // Reapplied on every bind, including reused views.
        Function.setViewCornerRadius(mContext, viewHolder.itemBox, 6);

        // Hidden by default because a reused view may still show it from a paid page; only the
        // paid branch makes it visible again.
        viewHolder.oldPrice.setVisibility(View.GONE);

        // Day "0" marks the free ordinary tier: no price and a grey button that starts no
        // purchase.
        if (userVipData.getVipLevel().get(position).getDay().equals("0")) {
            viewHolder.title.setText("普通用户");
            viewHolder.vipIcon.setImageResource(R.drawable.group_icon13);
            viewHolder.day.setText("永久");
            // Cleared explicitly so a recycled view does not keep a previous page's price.
            viewHolder.price.setText("");
            viewHolder.btnOpen.setText("无需开通");
            viewHolder.btnOpen.setBackgroundResource(R.drawable.gray_radius_gradient20);
        } else {
            viewHolder.btnOpen.setBackgroundResource(R.drawable.app_style_button);
            // Exactly "365" selects the yearly page; any other non-zero day falls to the monthly
            // branch.
            if (userVipData.getVipLevel().get(position).getDay().equals("365")) {
                viewHolder.title.setText("年费会员");
                viewHolder.vipIcon.setImageResource(R.drawable.vip_year);
                // On the yearly page the button reads "已经开通" only for an active VIP whose flag
                // vipLevel is "2". E.g. isVip "1" with flag vipLevel "1" still reads "立即开通", and
                // the click handler then refuses the purchase with a toast.
                if (userVipData.getIsVip() != null && !userVipData.getIsVip().equals("0")) {
                    if (userVipData.getFlag() != null && userVipData.getFlag().getVipLevel() != null &&
                            userVipData.getFlag().getVipLevel().equals("2")) {
                        viewHolder.btnOpen.setText("已经开通");
                    } else {
                        viewHolder.btnOpen.setText("立即开通");
                    }
                } else {
                    viewHolder.btnOpen.setText("立即开通");
                }
                viewHolder.price.setText(userVipData.getVipPrices() + "元");
                // The yearly original price is the monthly oldPrice times 12, e.g. "25" gives "
                // (原价300元) ". Integer.valueOf throws NumberFormatException on null or non-integer
                // text.
                viewHolder.oldPrice.setText(" (原价" + (Integer.valueOf(userVipData.getOldPrice()) * 12) + "元) ");
            } else {
                viewHolder.title.setText("月费会员");
                viewHolder.vipIcon.setImageResource(R.drawable.vip_month);
                if (userVipData.getIsVip() != null && !userVipData.getIsVip().equals("0")) {
                    // Unlike the yearly page, any active VIP sees this page as opened, without
                    // checking flag.
                    viewHolder.btnOpen.setText("已经开通");
                } else {
                    viewHolder.btnOpen.setText("立即开通");
                }
                viewHolder.price.setText(userVipData.getVipPrice() + "元");
                viewHolder.oldPrice.setText(" (原价" + userVipData.getOldPrice() + "元) ");
            }
            // E.g. day "30" shows "30天".
            viewHolder.day.setText(userVipData.getVipLevel().get(position).getDay() + "天");
            viewHolder.oldPrice.setVisibility(View.VISIBLE);
            // setFlags replaces the paint's whole flag set, leaving strike-through and
            // anti-aliasing as the only flags.
            viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            viewHolder.oldPrice.getPaint().setAntiAlias(true);//抗锯齿
        }
        // Fee rows are filled for every page, the free tier included.
        if (userVipData.getVipLevel() != null) {
            viewHolder.post.setText(Html.fromHtml("发布任务：服务费 <font color='#ff5941'>" +
                    userVipData.getVipLevel().get(position).getTaxPost() + "%</font>"));
            // taxTop is a discount in tenths: "8" shows "8折", while "0" and "10" both mean no
            // discount.
            if (userVipData.getVipLevel().get(position).getTaxTop().equals("0") ||
                    userVipData.getVipLevel().get(position).getTaxTop().equals("10")) {// 如果是0或者10
                viewHolder.top.setText(Html.fromHtml("置顶任务：置顶费 <font color='#ff5941'>无折扣</font>"));
            } else {
                viewHolder.top.setText(Html.fromHtml("置顶任务：置顶费 <font color='#ff5941'>" +
                        userVipData.getVipLevel().get(position).getTaxTop() + "折</font>"));
            }
            viewHolder.recharge.setText(Html.fromHtml("充值可提：手续费 <font color='#ff5941'>" +
                    userVipData.getVipLevel().get(position).getTaxRecharge() + "%</font>"));
            viewHolder.extract.setText(Html.fromHtml("赚钱秒到：手续费 <font color='#ff5941'>" +
                    userVipData.getVipLevel().get(position).getTaxExtract() + "%</font>"));
        }
        viewHolder.more.setText("更多特权：敬请期待！");

        // The listener is set on every bind because views are reused. It captures this call's
        // position, which buyVipAction maps to a purchase mode.
        viewHolder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free-tier button does nothing.
                if (!userVipData.getVipLevel().get(position).getDay().equals("0")) {
                    // Any active VIP gets a toast instead, whichever paid page was tapped.
                    if (userVipData.getIsVip() != null && !userVipData.getIsVip().equals("0")) {
                        Dialog.toast(mContext, "VIP到期后才能再次购买！");
                    } else {
                        String text;
                        if (userVipData.getVipLevel().get(position).getDay().equals("365")) {
                            text = "确认开通年费会员？";
                        } else {
                            text = "确认开通月费会员？";
                        }
                        // A purchase starts only from the dialog's confirm click.
                        Dialog.showConfirmDialog(mContext, text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buyVipAction(position);
                            }
                        });
                    }
                }
            }
        });

        // The view is both added to the container and returned as the key checked by
        // isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reports every page as gone, so notifyDataSetChanged destroys and re-instantiates all
        // pages; this is how updateAdapter's new data reaches pages already on screen.
        return POSITION_NONE;
    }

    /**
     * Widget references kept in each page view's tag so reused views skip findViewById.
     */
    private class ViewHolder {
        private LinearLayout itemBox;
        private ImageView vipIcon;
        private TextView title;
        private TextView btnOpen;
        private TextView price;
        private TextView oldPrice;
        private TextView day;
        private TextView post;
        private TextView top;
        private TextView recharge;
        private TextView extract;
        private TextView more;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        // Cached before removal; the view keeps its tag and listener until instantiateItem rebinds
        // it.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    private void buyVipAction(int position) {
        String btn;
        // Mode follows page index only: page 0 posts "svip" and any other page "vip", whatever the
        // page's day value.
        if (position == 0) {
            btn = "svip";
        } else {
            btn = "vip";
        }
        // The form carries a single field, mode.
        RequestBody requestBody = new FormBody.Builder()
                .add("mode", btn)
                .build();
        Request request = new Request.Builder()
                .url("http://app.example/plugin.php?id=yz_user:user&ac=buy")
                .post(requestBody)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
                if (messageEntity != null) {
                    // A "login" result opens login and shows no toast.
                    if (messageEntity.getMessageval().equals("login")) {
                        Jump.login(mContext);
                    } else {
                        if (messageEntity.getMessageval().equals("success")) {
                            // On success the dialog closes and the host activity reloads; the cast
                            // throws ClassCastException if mContext is not a UserVipActivity.
                            Dialog.hideConfirmDialog();
                            ((UserVipActivity) mContext).getVipData();
                        } else if (messageEntity.getMessageval().equals("credit")) {
                            // A "credit" result opens the assets screen, then still reaches the
                            // toast below.
                            Intent intent = new Intent(mContext, AssetsActivity.class);
                            mContext.startActivity(intent);
                        }
                        // Every non-login result, unrecognised ones included, shows the server's
                        // message centred.
                        Toast t = Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();
                    }
                }
            }
        });
    }
}
