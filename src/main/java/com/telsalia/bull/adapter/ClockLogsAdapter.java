/*
 * Binds a list of clock log entries to rows that show each entry's date and a status line plus an
 * amount line, chosen by the entry's status code. The entry list and the clockAction word are
 * shared state: both feed every row's text, and updateAdapter replaces both together and asks the
 * list to redraw. Rows are inflated once and then recycled through a ViewHolder kept in the view
 * tag.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.data.ClockData;

import java.util.ArrayList;
import java.util.List;

public class ClockLogsAdapter extends BaseAdapter {
    private Context mContext;
    private List<ClockData.LogBean> logData = new ArrayList<>();
    /**
     * Word placed inside the status texts; for an action "X", status "1" shows "X成功" and status
     * "3" shows "X失败".
     */
    private String clockAction;

    public ClockLogsAdapter(Context context, List<ClockData.LogBean> logData, String clockAction) {
        this.mContext = context;
        this.clockAction = clockAction;
        if (logData != null) this.logData = logData;
    }

    /**
     * A null list is ignored as a whole, so clockAction also stays unchanged and no redraw is
     * requested.
     */
    public void updateAdapter(List<ClockData.LogBean> logData, String clockAction) {
        if (logData != null) {
            this.logData = logData;
            this.clockAction = clockAction;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.logData.size();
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
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder holder;
        // The first use of a row inflates the layout and caches its views in a tag; later calls
        // reuse that holder and skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_clock_log, null);
            holder.clockTime = (TextView) view.findViewById(R.id.clockTime);
            holder.clockStatus = (TextView) view.findViewById(R.id.clockStatus);
            holder.clockMoney = (TextView) view.findViewById(R.id.clockMoney);
            // Records the layout's own text colours before any binding changes them, so they can
            // be restored later.
            holder.statusColors = holder.clockStatus.getTextColors();
            holder.moneyColors = holder.clockMoney.getTextColors();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        String timeFormat = "yyyy-MM-dd";
        String date = Function.timeFormat(timeFormat, logData.get(pos).getClocktime());
        holder.clockTime.setText(date);

        // Restores the default colours first, because case "3" paints both texts orange and a
        // recycled row would otherwise keep that colour when it shows another status.
        holder.clockStatus.setTextColor(holder.statusColors);
        holder.clockMoney.setTextColor(holder.moneyColors);
        // Statuses "1" and "2" share the same status text, and only "2" shows an amount, for
        // example income "3.5" gives "+3.5"; status "3" shows the money with a minus sign, for
        // example "10" gives "-10".
        switch (logData.get(pos).getStatus()) {
            case "0":
                holder.clockStatus.setText("支付成功");
                holder.clockMoney.setText("请记得准时" + clockAction);
                break;
            case "1":
                holder.clockStatus.setText(clockAction + "成功");
                holder.clockMoney.setText("正在瓜分奖金哦");
                break;
            case "2":
                holder.clockStatus.setText(clockAction + "成功");
                holder.clockMoney.setText("+" + logData.get(pos).getIncome());
                break;
            case "3":
                holder.clockStatus.setTextColor(Color.parseColor("#FF801A"));
                holder.clockStatus.setText(clockAction + "失败");
                holder.clockMoney.setTextColor(Color.parseColor("#FF801A"));
                holder.clockMoney.setText("-" + logData.get(pos).getMoney());
                break;
            default:
                break;
        }

        return view;
    }

    private class ViewHolder {
        private TextView clockTime;
        private TextView clockStatus;
        private TextView clockMoney;
        private ColorStateList statusColors;
        private ColorStateList moneyColors;
    }
}
