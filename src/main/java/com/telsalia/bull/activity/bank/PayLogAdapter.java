/*
 * Renders payment log entries, turning each entry's status code into a pair of state and action
 * labels with matching backgrounds, plus the order number, amounts and formatted time. Rows are
 * recycled through a ViewHolder tag, and the activity replaces or redraws the data through
 * updateAdapter.
 */
package com.telsalia.bull.activity.bank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

import java.util.ArrayList;
import java.util.List;

public class PayLogAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty and is only replaced with a non-null list, so getCount is zero before data
     * arrives.
     */
    private List<ExtractOrderData> rechargeData = new ArrayList<>();

    public PayLogAdapter(Context context, List<ExtractOrderData> rechargeData) {
        this.mContext = context;
        if (rechargeData != null) {
            this.rechargeData = rechargeData;
        }
    }

    /**
     * Keeps the caller's list reference, so later appends by the activity show up on the next
     * redraw.
     */
    public void updateAdapter(List<ExtractOrderData> rechargeData) {
        if (rechargeData != null) {
            this.rechargeData = rechargeData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return rechargeData.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are inflated and cached only for a new row; recycled rows reuse the holder, and
        // every field is rewritten below.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_recharge_log, null);
            holder = new ViewHolder();
            holder.orderId = view.findViewById(R.id.orderId);
            holder.orderState = view.findViewById(R.id.orderState);
            holder.orderAction = view.findViewById(R.id.orderAction);
            holder.orderMoney = view.findViewById(R.id.orderMoney);
            holder.orderTax = view.findViewById(R.id.orderTax);
            holder.orderTime = view.findViewById(R.id.orderTime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Status must be non-null for the string switch. "4" (ready to pay) and "3" (not received)
        // both offer the payment action; "2" is paid and awaiting confirmation; "1" is received
        // and awaiting return payment; any other value is shown as completed.
        switch (rechargeData.get(i).getStatus()) {
            case "4":
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_start);
                holder.orderState.setText("准备打款");
                holder.orderAction.setBackgroundResource(R.drawable.background_bank_state_start);
                holder.orderAction.setText("进入打款");
                break;
            case "3":
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_warning);
                holder.orderState.setText("未收到账");
                holder.orderAction.setBackgroundResource(R.drawable.background_bank_state_start);
                holder.orderAction.setText("进入打款");
                break;
            case "2":
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_wait);
                holder.orderState.setText("已经打款");
                holder.orderAction.setBackgroundResource(R.drawable.background_bank_state_wait);
                holder.orderAction.setText("等待确认");
                break;
            case "1":
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_wait);
                holder.orderState.setText("已收到账");
                holder.orderAction.setBackgroundResource(R.drawable.background_bank_state_wait);
                holder.orderAction.setText("等待回款");
                break;
            default:
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_end);
                holder.orderState.setText("代付完成");
                holder.orderAction.setBackgroundResource(R.drawable.background_bank_state_end);
                holder.orderAction.setText("已经回款");
                break;
        }

        // The order id is shown after a fixed prefix, and both amounts get a yuan suffix.
        holder.orderId.setText("代付编号 - SDB " + rechargeData.get(i).getOid());
        holder.orderMoney.setText(rechargeData.get(i).getMoney() + " 元");
        holder.orderTax.setText(rechargeData.get(i).getTax() + " 元");
        // The time value is turned into a string and formatted with the given date pattern by
        // Function.timeFormat.
        holder.orderTime.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", rechargeData.get(i).getTempTime() + ""));

        return view;
    }

    /**
     * Caches the six text views of one row.
     */
    private class ViewHolder {
        private TextView orderId;
        private TextView orderState;
        private TextView orderAction;
        private TextView orderMoney;
        private TextView orderTax;
        private TextView orderTime;
    }
}
