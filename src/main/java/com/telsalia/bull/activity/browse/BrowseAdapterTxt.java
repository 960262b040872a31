/*
 * Binds browse-task rows to a ListView using one row layout with three text views. The mode chosen
 * at construction decides whether the first two views show the task title and its duration and
 * remaining count, or the user id and creation time. Both modes share the reward line. Rows come
 * straight from the list handed in or given to updateAdapter.
 */
package com.telsalia.bull.activity.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.bull.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览任务文字列表。mode：list 浏览任务（标题、时长、剩余次数、奖励），logs 浏览记录（用户、时间、奖励）
 */
public class BrowseAdapterTxt extends BaseAdapter {

    private final Context mContext;
    private final String mode;
    private List<BrowseData.DataBean> browseData = new ArrayList<>();

    public BrowseAdapterTxt(Context context, List<BrowseData.DataBean> data, String mode) {
        this.mContext = context;
        // A null mode falls back to list, and any value other than logs also renders as list.
        this.mode = mode == null ? "list" : mode;
        if (data != null) {
            // The given list is kept itself, not copied, so the caller and the adapter share one
            // list object.
            browseData = data;
        }
    }

    public void updateAdapter(List<BrowseData.DataBean> data) {
        if (data != null) {
            browseData = data;
        } else {
            // On null the current list is emptied in place, which also empties the caller's list
            // if that same object was passed in earlier.
            browseData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return browseData.size();
    }

    @Override
    public Object getItem(int position) {
        // No row object is exposed here; callers read rows from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated, and its three text views cached in a ViewHolder tag, only when no
        // recycled view is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_browse_txt, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.info = convertView.findViewById(R.id.info);
            holder.reward = convertView.findViewById(R.id.reward);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BrowseData.DataBean item = browseData.get(position);
        if (mode.equals("logs")) {
            holder.title.setText("UID: " + item.getUid());
            holder.info.setText(item.getCreate_time());
        } else {
            holder.title.setText(item.getTitle());
            holder.info.setText("浏览 " + item.getTime() + " 秒，剩余 " + item.getNumber() + " 次");
        }
        // The reward text is shown unchanged with a plus sign and a yuan suffix, so a reward of
        // "0.5" becomes "+0.5元".
        holder.reward.setText("+" + item.getReward() + "元");
        return convertView;
    }

    private static class ViewHolder {
        private TextView title;
        private TextView info;
        private TextView reward;
    }
}
