/*
 * ListView adapter that draws each BankData record as one deposit row. Rows are recycled through a
 * ViewHolder kept in the view's tag, so the child views are looked up only when a new row is
 * inflated. The record's ulock flag picks one of two looks. "1" means taken out, with a gray
 * background and the take-out time. Any other value shows the due time, computed from puttime plus
 * lockdays days. All times go to Function.timeFormat as strings of seconds.
 */
package com.telsalia.bull.activity.account;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 when the constructor receives null.
     */
    private List<BankData> logData = new ArrayList<>();

    /**
     * Keeps the caller's list reference. BankLogsActivity appends to that same list and then calls
     * updateAdapter to redraw.
     */
    public BankAdapter(Context mContext, List<BankData> data) {
        this.mContext = mContext;
        if (data != null){
            logData = data;
        }
    }

    // 更新list
    public void updateAdapter(List<BankData> data) {
        // A null list is ignored: the old rows stay and no redraw is requested.
        if (data != null) {
            logData = data;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row that needs inflating and a new holder. Otherwise
        // the holder saved with the recycled row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank_logs, null);
            holder = new ViewHolder();

            holder.orderBackground = (LinearLayout) convertView.findViewById(R.id.orderBackground);
            holder.orderId = (TextView) convertView.findViewById(R.id.orderId);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.lastIncome = (TextView) convertView.findViewById(R.id.lastIncome);
            holder.allIncome = (TextView) convertView.findViewById(R.id.allIncome);
            holder.timeTips = (TextView) convertView.findViewById(R.id.timeTips);
            holder.unlockTime = (TextView) convertView.findViewById(R.id.unlockTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Amounts are shown as the server strings with the currency unit appended. No number
        // parsing happens here.
        holder.money.setText(logData.get(position).getMoney() + " 元");
        holder.lastIncome.setText(logData.get(position).getLastIncome() + " 元");
        holder.allIncome.setText(logData.get(position).getAllIncome() + " 元");

        // Only the exact string "1" selects the taken-out look. Every other value is treated as a
        // running deposit.
        if (logData.get(position).getUlock().equals("1")) {
            holder.orderBackground.setBackgroundResource(R.drawable.gray_radius10);
            holder.orderId.setText(Html.fromHtml("存单号 - " + logData.get(position).getId() + " <font color='#cccccc'>[已取出]</font>"));
            holder.timeTips.setText("取出时间");
            // An outtime of "0" is shown as a fixed just-now label instead of a formatted date.
            if (logData.get(position).getOuttime().equals("0")) {
                holder.unlockTime.setText("刚刚");
            } else {
                holder.unlockTime.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", logData.get(position).getOuttime()));
            }
        } else {
            holder.orderBackground.setBackgroundResource(R.drawable.bank_deposit);
            holder.orderId.setText("存单号 - " + logData.get(position).getId());
            holder.timeTips.setText("到期时间");
            // Due time in seconds equals puttime plus lockdays times 86400. For example, puttime
            // 1000000 with lockdays 7 adds 604800, giving 1604800.
            long unlocktime = Long.valueOf(logData.get(position).getPuttime()) + Integer.valueOf(logData.get(position).getLockdays()) * 24 * 3600;
            holder.unlockTime.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", String.valueOf(unlocktime)));
        }

        return convertView;
    }

    /**
     * Holds one row's child views so getView can refill a recycled row without new lookups.
     */
    private class ViewHolder {
        private LinearLayout orderBackground;
        private TextView orderId;
        private TextView money;
        private TextView lastIncome;
        private TextView allIncome;
        private TextView timeTips;
        private TextView unlockTime;
    }
}
