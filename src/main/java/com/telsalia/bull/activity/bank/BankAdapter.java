/*
 * Feeds deposit records to a list, one row per BankData entry. The constructor and updateAdapter
 * both ignore a null list and keep the current one, which is initially empty. updateAdapter
 * refreshes the view only when it swaps in new data. getView reuses row views through a ViewHolder
 * stored as the view tag, fills the money fields, then picks either a withdrawn style showing the
 * withdrawal time or an active style showing a computed due time.
 */
package com.telsalia.bull.activity.bank;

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
    private List<BankData> logData = new ArrayList<>();

    public BankAdapter(Context context, List<BankData> data) {
        mContext = context;
        if (data != null) {
            logData = data;
        }
    }

    /**
     * A null argument leaves both the list and the view unchanged, with no refresh.
     */
    public void updateAdapter(List<BankData> data) {
        if (data != null) {
            logData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return logData.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position. Rows are read straight from logData inside getView
        // rather than through getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once. Recycled rows reuse the
        // holder from the tag, which avoids repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_bank_log, null);
            holder = new ViewHolder();
            holder.orderBackground = view.findViewById(R.id.orderBackground);
            holder.orderId = view.findViewById(R.id.orderId);
            holder.money = view.findViewById(R.id.money);
            holder.lastIncome = view.findViewById(R.id.lastIncome);
            holder.allIncome = view.findViewById(R.id.allIncome);
            holder.timeTips = view.findViewById(R.id.timeTips);
            holder.unlockTime = view.findViewById(R.id.unlockTime);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.money.setText(logData.get(i).getMoney() + " 元");
        holder.lastIncome.setText(logData.get(i).getLastIncome() + " 元");
        holder.allIncome.setText(logData.get(i).getAllIncome() + " 元");
        // A ulock of "1" marks a withdrawn deposit: gray background, a withdrawn tag after the id
        // and the withdrawal time. Any other value is treated as still locked.
        if (logData.get(i).getUlock().equals("1")) {
            holder.orderBackground.setBackgroundResource(R.drawable.gray_radius10);
            holder.orderId.setText(Html.fromHtml("存单号 - " + logData.get(i).getId() + " <font color='#cccccc'>[已取出]</font>"));
            holder.timeTips.setText("取出时间");
            // An outtime of "0" is shown as "刚刚" instead of being formatted as a timestamp.
            if (logData.get(i).getOuttime().equals("0")) {
                holder.unlockTime.setText("刚刚");
            } else {
                holder.unlockTime.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", logData.get(i).getOuttime()));
            }
        } else {
            holder.orderBackground.setBackgroundResource(R.drawable.bank_deposit);
            holder.orderId.setText("存单号 - " + logData.get(i).getId());
            holder.timeTips.setText("到期时间");
            // The due time in seconds is puttime plus lockdays times 86400. For example, puttime
            // 1000000 with lockdays 7 gives 1000000 + 604800 = 1604800. The day product is
            // computed as an int before it is added to the long.
            long unlockTime = Long.valueOf(logData.get(i).getPuttime()) + Integer.valueOf(logData.get(i).getLockdays()) * 24 * 60 * 60;
            holder.unlockTime.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", String.valueOf(unlockTime)));
        }

        return view;
    }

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
