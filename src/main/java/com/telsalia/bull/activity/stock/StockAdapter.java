/*
 * Adapts a list of StockData.DataBean entries to rows of the item_stock_log layout for a ListView.
 * Each new row caches its title and date views in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. updateAdapter swaps the list and notifies the view.
 */
package com.telsalia.bull.activity.stock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.bull.R;

import java.util.ArrayList;
import java.util.List;

public class StockAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Starts as an empty list so getCount never meets null when the constructor receives null.
     */
    private List<StockData.DataBean> logs = new ArrayList<StockData.DataBean>();

    public StockAdapter(Context context, List<StockData.DataBean> newLogs) {
        this.mContext = context;
        if (newLogs != null) {
            this.logs = newLogs;
        }
    }

    public void updateAdapter(List<StockData.DataBean> newLogs) {
        if (newLogs != null) {
            this.logs = newLogs;
        } else {
            // A null update empties the held list in place; when that list came from a caller, the
            // caller's list is emptied too.
            this.logs.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logs.size();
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

        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_stock_log, null);
            holder.title = convertView.findViewById(R.id.title);
            holder.date  = convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView date;
    }
}
