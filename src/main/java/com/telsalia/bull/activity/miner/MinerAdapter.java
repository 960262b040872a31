/*
 * Adapts a list of MinerData.LogBean entries to a ListView, inflating item_miner_log rows that
 * show each entry's title and date. MinerActivity creates it once and then hands it new or grown
 * lists through updateAdapter.
 */
package com.telsalia.bull.activity.miner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.bull.R;

import java.util.ArrayList;
import java.util.List;

public class MinerAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty so getCount works when the constructor receives null.
	 */
	private List<MinerData.LogBean> logs = new ArrayList<>();

	public MinerAdapter(Context mContext, List<MinerData.LogBean> logs) {
		this.mContext = mContext;
		if (logs != null) {
			this.logs = logs;
		}
	}

	/**
	 * A null list is ignored, keeping the current rows and skipping the redraw.
	 */
	public void updateAdapter(List<MinerData.LogBean> logs) {
		if (logs != null) {
			this.logs = logs;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	private class ViewHolder {
		private TextView title;
		private TextView date;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored in their tag, which skips inflation and view
		// lookups.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_miner_log, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.date = (TextView) view.findViewById(R.id.date);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.title.setText(logs.get(i).getTitle());
		holder.date.setText(logs.get(i).getDateline());

		return view;
	}

}
