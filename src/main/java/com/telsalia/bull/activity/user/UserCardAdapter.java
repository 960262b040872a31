/*
 * ListView adapter for activation code rows, together with the confirm-and-request flow each row's
 * buttons start. getView fills a recycled row from cardData[position], showing the use button in
 * "mine" mode and the buy and gift buttons otherwise. A button tap opens one shared confirm
 * dialog, created on first use and relabelled for each action; its confirm button calls getCard,
 * which posts the row's cid to the buy, use or gift endpoint. On success a used code is marked
 * status "2" in place, while a bought or claimed code is removed from the list and the user's own
 * code list is opened.
 */
package com.telsalia.bull.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.ResponseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCardAdapter extends BaseAdapter {
    private Context mContext;
    private String mode;

    /**
     * Never null: it starts empty, and only non-null lists replace it.
     */
    private List<UserCardData> cardData = new ArrayList<>();
    private AlertDialog confirmDialog;
    private View confirmView;


    public UserCardAdapter(Context mContext, List<UserCardData> cardData, String mode) {
        this.mContext = mContext;
        this.mode = mode;
        if (cardData != null) {
            // Keeps the caller's list itself rather than a copy, so appends made by
            // UserCardActivity show up after a redraw.
            this.cardData = cardData;
        }
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    public void updateAdapter(List<UserCardData> mData) {
        if (mData != null) {
            this.cardData = mData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return cardData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated once and its child views are cached in a holder stored as the
        // row's tag. Recycled rows reuse that holder.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card_list, null);
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.title);
            holder.desc = view.findViewById(R.id.desc);
            holder.price = view.findViewById(R.id.price);
            holder.cid = view.findViewById(R.id.cid);
            holder.buy = view.findViewById(R.id.buy);
            holder.use = view.findViewById(R.id.use);
            holder.gift = view.findViewById(R.id.gift);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        // Visibility is set on every bind because a recycled row may still carry the other mode's
        // state.
        if (mode != null && mode.equals("mine")) {
            // 我的激活码
            holder.use.setVisibility(View.VISIBLE);
            holder.buy.setVisibility(View.GONE);
            holder.gift.setVisibility(View.GONE);
        }
        else {
            // 激活码大厅
            holder.use.setVisibility(View.GONE);
            holder.buy.setVisibility(View.VISIBLE);
            holder.gift.setVisibility(View.VISIBLE);
        }

        // typeid "0" to "3" map to balance top-up, monthly member, yearly member and task refresh
        // titles.
        switch (cardData.get(position).getTypeid()) {
            case "0":
                // 余额充值
                holder.title.setText("余额充值码");
                break;
            case "1":
                // 月卡会员
                holder.title.setText("月费会员激活码");
                break;
            case "2":
                // 年卡会员
                holder.title.setText("年费会员激活码");
                break;
            case "3":
                // 任务刷新
                holder.title.setText("任务刷新包激活码");
                break;
        }
        // Status "2" marks a used code: the price becomes a grey used label and the use button is
        // hidden.
        if (cardData.get(position).getStatus().equals("2")) {
            holder.price.setTextColor(ContextCompat.getColor(mContext, R.color.textColorLighter));
            holder.price.setText("已使用");
            holder.use.setVisibility(View.GONE);
        }
        else {
            holder.price.setTextColor(ContextCompat.getColor(mContext, R.color.orange_red));
            holder.price.setText("￥" + cardData.get(position).getPrice() + "元");
        }
        // The desc field shows the card's id.
        holder.desc.setText(cardData.get(position).getId());
        holder.cid.setText("序列号 - " + cardData.get(position).getCid());
        // Listeners are rebound on each bind so they capture this row's position, not the one the
        // recycled row had before.
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 激活码大厅 - 购买激活码
                showConfirmDialog(position, "buy");
            }
        });
        holder.use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 我的激活码 - 使用激活码
                showConfirmDialog(position, "use");
            }
        });
        holder.gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 激活码大厅 - 活动领取
                showConfirmDialog(position, "gift");
            }
        });
        return view;
    }

    private class ViewHolder {
        private TextView title, desc, price, cid;
        private TextView buy, use, gift;
    }

    private void showConfirmDialog(final int position, final String type) {
        // Built once and reused by every row. It is not cancelable, so only its buttons close it.
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView).setCancelable(false).create();
        }

        TextView contentView = confirmView.findViewById(R.id.dialogContent);
        if (type.equals("buy")) {
            contentView.setText("确认购买");
        }
        else if (type.equals("use")) {
            contentView.setText("确认使用");
        }
        else {
            contentView.setText("活动领取");
        }
        TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // Rebound on each show with the current position and action. The dialog stays open until
        // getCard succeeds.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCard(position, type);
            }
        });
        Dialog.dialogShowStyle(mContext, confirmDialog);
    }

    private void getCard(final int position, final String type) {
        Map<String, String> map = new HashMap<>();
        map.put("cid", cardData.get(position).getCid());
        String url = "";
        // Each of the three action types maps to its own mode on the card endpoint.
        switch (type) {
            case "buy":
                // 激活码大厅 - 购买激活码
                url = "http://app.example/plugin.php?id=yz_user:card&mode=buy";
                break;
            case "use":
                // 我的激活码 - 使用激活码
                url = "http://app.example/plugin.php?id=yz_user:card&mode=use";
                break;
            case "gift":
                // 激活码大厅 - 活动领取
                url = "http://app.example/plugin.php?id=yz_user:card&mode=gift";
                break;
        }
        NetUtils.post(url, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                ResponseBean responseBean = JSON.parseObject(response, ResponseBean.class);
                // Only code "success" counts as success. Other codes go to NetError.showMsg and
                // leave the dialog open so the user can retry.
                if (responseBean.getCode().equals("success")) {
                    Dialog.toast(mContext, responseBean.getMsg());
                    if (type.equals("use")) {
                        // 我的激活码 - 使用激活码
                        cardData.get(position).setStatus("2");
                        notifyDataSetChanged();
                    }
                    else {
                        // 激活码大厅 - 购买或领取激活码
                        cardData.remove(position);
                        notifyDataSetChanged();

                        // 打开我的激活码
                        Intent intent = new Intent(mContext, UserCardActivity.class);
                        intent.putExtra("mode", "mine");
                        mContext.startActivity(intent);
                    }
                    confirmDialog.dismiss();
                }
                else {
                    NetError.showMsg(mContext, responseBean.getCode(), responseBean.getMsg());
                }
            }

            @Override
            public void onFailure(int errCode) {
                // A network failure shows the error and leaves the dialog open.
                NetError.showError(mContext, errCode);
            }
        });
    }
}
