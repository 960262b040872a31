/*
 * Renders CreditData rows in a list with view-holder reuse. Each row gets a title, optionally
 * tagged with a coloured status label, and a signed, coloured amount with two decimals and the
 * coin name. A date header appears only when the day differs from the previous row and the
 * timestamp is real. The row ends with either a clock time or a pending or not-issued label chosen
 * by the timestamp value.
 */
package com.telsalia.bull.activity.bank;

import android.content.Context;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.bull.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// 我的积分
public class CreditAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so getCount works when the constructor is given null.
     */
    private List<CreditData> logData = new ArrayList<>();

    CreditAdapter(Context context, List<CreditData> data) {
        mContext = context;
        if (data != null) {
            logData = data;
        }
    }

    /**
     * A null list is ignored: the previous rows stay and no redraw is requested.
     */
    public void updateAdapter(List<CreditData> data) {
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
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate the layout once and cache their views in a holder on the tag; recycled
        // rows reuse that holder.
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_my_credit, null);
            holder = new ViewHolder();
            holder.logsDate = itemView.findViewById(R.id.logsDate);
            holder.logsTime = itemView.findViewById(R.id.logsTime);
            holder.logsLine = itemView.findViewById(R.id.logsLine);
            holder.logsTitle = itemView.findViewById(R.id.logsTitle);
            holder.logsMoney = itemView.findViewById(R.id.logsMoney);
            holder.logsText = itemView.findViewById(R.id.logsText);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        if (logData.get(position).getStatus() != null) {
            // Status "1", "2" and "3" append a coloured HTML label to the title; a null status
            // shows the plain title.
            switch (logData.get(position).getStatus()) {
                case "1":
                    holder.logsTitle.setText(Html.fromHtml(logData.get(position).getTitle() + "<font color='#999999'>（等待支付）</font>"));
                    break;
                case "2":
                    holder.logsTitle.setText(Html.fromHtml(logData.get(position).getTitle() + "<font color='#6eb75d'>（成功支付）</font>"));
                    break;
                case "3":
                    holder.logsTitle.setText(Html.fromHtml(logData.get(position).getTitle() + "<font color='#6eb75d'>（人工补单）</font>"));
                    break;
            }
        } else {
            holder.logsTitle.setText(logData.get(position).getTitle());
        }

        holder.logsText.setText(logData.get(position).getText());
        // The money string is parsed as a float. Positive values show red with "+"; zero and
        // negatives show green with "-" and the absolute value, so "-3.5" prints "- 3.50" followed
        // by the coin name.
        float rMoney = Float.valueOf(logData.get(position).getMoney());
        if (rMoney > 0) {
            holder.logsMoney.setTextColor(Color.parseColor("#ff5941"));
            holder.logsMoney.setText("+ " + String.format("%.2f", rMoney) + " " + logData.get(position).getCoinname());
        } else {
            holder.logsMoney.setTextColor(Color.parseColor("#6eb75d"));
            holder.logsMoney.setText("- " + String.format("%.2f", Math.abs(rMoney)) + " " + logData.get(position).getCoinname());
        }

        // dateline is in seconds, multiplied by 1000L for milliseconds. The first row compares
        // against an empty string, so its header always passes this check. Rows at 05-01 10:00 and
        // 05-01 12:00 give the second row no header.
        String sectionText = position > 0 ? new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(logData.get(position - 1).getDateline() * 1000L)) : "";
        String currentText = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(logData.get(position).getDateline() * 1000L));
        holder.logsDate.setText(currentText);
        if (currentText.equals(sectionText)) {
            holder.logsDate.setVisibility(View.GONE);
            holder.logsLine.setVisibility(View.GONE);
        } else {
            // A dateline of 100 or less is treated as no real timestamp, so no date header is
            // shown even on a new day.
            if (logData.get(position).getDateline() > 100) {
                holder.logsDate.setVisibility(View.VISIBLE);
                holder.logsLine.setVisibility(View.VISIBLE);
            } else {
                holder.logsDate.setVisibility(View.GONE);
                holder.logsLine.setVisibility(View.GONE);
            }
        }

        // The time colour is reset on every bind because a recycled row may still carry the grey
        // set for negative datelines.
        holder.logsTime.setTextColor(ContextCompat.getColor(mContext, R.color.textColorDark));
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(logData.get(position).getDateline() * 1000L));
        // Real timestamps show HH:mm:ss left-aligned. Otherwise a right-aligned label shows:
        // negative values grey both money and time with "未发放...", and 0 to 100 shows "待发放...".
        if (logData.get(position).getDateline() > 100) {
            holder.logsTime.setGravity(Gravity.START);
            holder.logsTime.setText(time);
        } else {
            holder.logsTime.setGravity(Gravity.END);
            if(logData.get(position).getDateline() < 0) {
                holder.logsMoney.setTextColor(Color.parseColor("#aaaaaa"));
                holder.logsTime.setTextColor(Color.parseColor("#aaaaaa"));
                holder.logsTime.setText("未发放...");
            } else {
                holder.logsTime.setText("待发放...");
            }
        }

        return itemView;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    private class ViewHolder {
        private TextView logsDate;
        private TextView logsTime;
        private View logsLine;
        private TextView logsTitle;
        private TextView logsMoney;
        private TextView logsText;
    }
}
