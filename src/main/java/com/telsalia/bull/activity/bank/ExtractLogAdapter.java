/*
 * Turns the withdrawal order list into item_extract_log rows, each showing the application date,
 * the amount and a state/action label pair chosen from the order's status. The list passed in is
 * stored by reference, so rows the activity adds to that same list appear once updateAdapter
 * triggers notifyDataSetChanged. Views are looked up once per inflated row and reused through a
 * ViewHolder tag.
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

public class ExtractLogAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so getCount works when the constructor receives null.
     */
    private List<ExtractOrderData> extractData = new ArrayList<>();

    public ExtractLogAdapter(Context mContext, List<ExtractOrderData> extractData) {
        this.mContext = mContext;
        if (extractData != null) {
            this.extractData = extractData;
        }
    }

    /**
     * A null list is ignored: the previous rows stay and no redraw is requested.
     */
    public void updateAdapter(List<ExtractOrderData> extractData) {
        if (extractData != null) {
            this.extractData = extractData;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return extractData.size();
    }

    /**
     * The activity reads rows from its own list by position, so nothing here depends on getItem or
     * getItemId.
     */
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
        // A recycled row already carries its ViewHolder as tag; only a new row is inflated and
        // looked up.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_extract_log, null);
            holder = new ViewHolder();
            holder.applyTime = convertView.findViewById(R.id.applyTime);
            holder.extractMoney = convertView.findViewById(R.id.extractMoney);
            holder.extractState = convertView.findViewById(R.id.extractState);
            holder.extractAction = convertView.findViewById(R.id.extractAction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The date is shown as month-day from the order's txtime value.
        holder.applyTime.setText(Function.timeFormat("MM-dd", extractData.get(position).getTxtime()));
        holder.extractMoney.setText(extractData.get(position).getMoney() + " 元");
        // The status string must be non-null, since a switch on a null String throws a
        // NullPointerException.
        switch (extractData.get(position).getStatus()) {
            case "1":
                holder.extractState.setBackgroundResource(R.drawable.background_bank_state_end);
                holder.extractState.setText("已收到账");
                holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_end);
                holder.extractAction.setText("提现完成");
                break;
            case "2":
                // Status "2" is split by czuid: "1" gets one label pair and any other value
                // another, both with the warning state background; czuid must be non-null here.
                if (extractData.get(position).getCzuid().equals("1")) {
                    holder.extractState.setBackgroundResource(R.drawable.background_bank_state_warning);
                    holder.extractState.setText("支付失败");
                    holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_start);
                    holder.extractAction.setText("查看原因");
                } else {
                    holder.extractState.setBackgroundResource(R.drawable.background_bank_state_warning);
                    holder.extractState.setText("已经打款");
                    holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_start);
                    holder.extractAction.setText("进入确认");
                }
                break;
            case "3":
                holder.extractState.setBackgroundResource(R.drawable.background_bank_state_warning);
                holder.extractState.setText("未收到账");
                holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_start);
                holder.extractAction.setText("重新支付");
                break;
            case "4":
                holder.extractState.setBackgroundResource(R.drawable.background_bank_state_wait);
                holder.extractState.setText("审核通过");
                holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_wait);
                holder.extractAction.setText("正在支付");
                break;
            case "5":
                holder.extractState.setBackgroundResource(R.drawable.background_bank_state_wait);
                holder.extractState.setText("申请成功");
                holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_start);
                holder.extractAction.setText("等待审核");
                break;
            // Any status other than "1" to "5" is decided by reason: an exact match of the refusal
            // text or any reason containing "forbidden" gets the warning/end failure labels, and
            // everything else is drawn like status "1"; reason must be non-null.
            default:
                // 判断拒绝原因：提现审核不通过！或 forbidden
                if (extractData.get(position).getReason().equals("提现审核不通过！") || extractData.get(position).getReason().contains("forbidden")) {
                    holder.extractState.setBackgroundResource(R.drawable.background_bank_state_warning);
                    holder.extractState.setText("审核不过");
                    holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_end);
                    holder.extractAction.setText("提现失败");
                } else {
                    holder.extractState.setBackgroundResource(R.drawable.background_bank_state_end);
                    holder.extractState.setText("已收到账");
                    holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_end);
                    holder.extractAction.setText("提现完成");
                }
                break;
        }
        return convertView;
    }

    /**
     * Holds the four text views of one row so getView skips findViewById when a row is recycled.
     */
    public class ViewHolder {
        private TextView applyTime;
        private TextView extractMoney;
        private TextView extractState;
        private TextView extractAction;
    }

}
