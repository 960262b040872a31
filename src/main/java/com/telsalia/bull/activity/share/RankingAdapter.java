/*
 * List adapter that renders ranking rows from RankingData.UserBean entries. Each row shows a
 * 1-based rank, nickname, an avatar loaded by Picasso from the user's uid, the reward, and a count
 * line whose wording depends on mode. When Platform.bull's value is "niubang", it inflates a
 * different row layout and gives the first three rows their own backgrounds and rank icons.
 * updateAdapter swaps in a new list and refreshes the list view.
 */
package com.telsalia.bull.activity.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.union.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行适配器
 */
public class RankingAdapter extends BaseAdapter {

    /**
     * Holds the caller's list reference; a null constructor argument leaves this empty list.
     */
    private List<RankingData.UserBean> rankListData = new ArrayList<>(); // 排行信息
    private final String mode; // 模式
    private final Context mContext;     // 上下文

    public RankingAdapter(Context mContext, List<RankingData.UserBean> rankListData, String mode) {
        this.mode = mode;
        this.mContext = mContext;
        if (rankListData != null) {
            this.rankListData = rankListData;
        }
    }

    /**
     * A non-null list replaces the reference. A null list clears the current one in place, which
     * also empties a list the caller passed earlier.
     */
    public void updateAdapter(List<RankingData.UserBean> rankListData) {
        if (rankListData != null) {
            this.rankListData = rankListData;
        } else {
            this.rankListData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rankListData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            if ("niubang".equals(Platform.bull.getValue())) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list_bull, null);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, null);
            }
            holder = new ViewHolder();
            holder.item = convertView.findViewById(R.id.item);
            holder.rankNumberIcon = convertView.findViewById(R.id.rankNumberIcon);
            holder.rankNumber = convertView.findViewById(R.id.rankNumber);
            holder.avatar = convertView.findViewById(R.id.avatar);
            holder.username = convertView.findViewById(R.id.username);
            holder.shareCount = convertView.findViewById(R.id.shareCount);
            holder.shareReward = convertView.findViewById(R.id.shareReward);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // "ranking" shows both num and earn, for example num 12 and earn 3 give "推广: 12人；提现: 3人".
        // Any other mode, including null, shows only earn.
        if (mode != null && mode.equals("ranking")) {
            holder.shareCount.setText("推广: " + rankListData.get(position).getNum() + "人；提现: " + rankListData.get(position).getEarn() + "人");
        } else {
            holder.shareCount.setText("完成新手任务: " + rankListData.get(position).getEarn() + "人");
        }
        holder.shareReward.setText("奖" + rankListData.get(position).getReward() + "元");
        // The URL ends with the row's uid; the placeholder shows until the image loads.
        Picasso.with(mContext).load("http://task.avatar-host.example/member/common/getFace&uid=" + rankListData.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(holder.avatar);
        // The rank is 1-based from the row position, so position 0 shows "1".
        holder.rankNumber.setText(String.valueOf(position + 1));

        holder.username.setText(rankListData.get(position).getNickname());

        //如果是牛帮平台，前三设置不同背景
        if ("niubang".equals(Platform.bull.getValue())) {
            // Recycled rows can come from any position, so the else branch resets the white
            // background and hides the icon; without it, a top-three style would stay on lower
            // rows.
            if (position == 0) {
                holder.item.setBackgroundResource(R.drawable.bull_rank_item_bg1);
                holder.rankNumberIcon.setImageResource(R.drawable.bull_rank_number1);
                holder.rankNumberIcon.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                holder.item.setBackgroundResource(R.drawable.bull_rank_item_bg2);
                holder.rankNumberIcon.setImageResource(R.drawable.bull_rank_number2);
                holder.rankNumberIcon.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                holder.item.setBackgroundResource(R.drawable.bull_rank_item_bg3);
                holder.rankNumberIcon.setImageResource(R.drawable.bull_rank_number3);
                holder.rankNumberIcon.setVisibility(View.VISIBLE);
            } else {
                holder.item.setBackgroundColor(ContextCompat.getColor(mContext, R.color.whiteColor));
                holder.rankNumberIcon.setVisibility(View.GONE);
                holder.rankNumber.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private LinearLayout item;
        private TextView rankNumber;
        private ImageView rankNumberIcon;
        private RoundedImageView avatar;
        private TextView username;
        private TextView shareCount;
        private TextView shareReward;
    }
}
