/*
 * Draws the claim-log rows of a red packet. Each row shows avatar, username, income with "元" and a
 * formatted open time. The lucky mark appears only when no packets remain and the entry's lucky
 * value is "1". updateAdapter swaps in a new list when one is given, always updates the remaining
 * count, and then redraws.
 */
package com.telsalia.bull.activity.packet;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

import java.util.ArrayList;
import java.util.List;

public class PackageLogAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so getCount is 0 until data arrives, and a null argument never replaces it.
     */
    private List<PackageLogData.LogBean> logData = new ArrayList<>();
    private int surplusNum;

    public PackageLogAdapter(Context context, List<PackageLogData.LogBean> data, int surplus_num) {
        this.mContext = context;
        // Keeps the caller's list reference, so entries the caller appends to it appear after the
        // next notifyDataSetChanged.
        if (data != null) logData = data;
        this.surplusNum = surplus_num;
    }

    public void updateAdapter(List<PackageLogData.LogBean> data, int surplus_num) {
        if (data != null) {
            Log.d("tag", "updateAdapter: ");
            logData = data;
        }
        this.surplusNum = surplus_num;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.d("tag", "size: "+logData.size());
        return logData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        private ImageView userAvatar;
        private TextView username, income, openTime, isLucky;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A new row is inflated and its holder is stored in the tag, while a recycled row reuses
        // that holder. Every field below is set each time.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_package_log, null);
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.username = view.findViewById(R.id.username);
            holder.income = view.findViewById(R.id.income);
            holder.openTime = view.findViewById(R.id.openTime);
            holder.isLucky = view.findViewById(R.id.isLucky);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        String openTime = Function.timeFormat("yyyy-MM-dd HH:mm:ss", logData.get(position).getOpentime());
        Picasso.with(mContext).load("http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + logData.get(position).getUid()).into(holder.userAvatar);
        holder.username.setText(logData.get(position).getUsername());
        holder.income.setText(logData.get(position).getIncome() + "元");
        holder.openTime.setText(openTime);
        // The lucky mark shows only once surplusNum is 0. For example, with 2 packets left it
        // stays hidden even for a lucky "1" entry. Every branch sets the visibility, so recycled
        // rows are reset.
        if (surplusNum == 0) {
            if (logData.get(position).getLucky().equals("1")) {
                holder.isLucky.setVisibility(View.VISIBLE);
            } else {
                holder.isLucky.setVisibility(View.GONE);
            }
        } else {
            holder.isLucky.setVisibility(View.GONE);
        }
        return view;
    }
}
