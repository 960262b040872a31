/*
 * ListView adapter that draws store entries into recycled rows through a ViewHolder. It keeps the
 * caller's list by reference rather than a copy, and updateAdapter swaps or clears that list
 * before redrawing. Each row's button label and money line depend on the entry's action and num,
 * and the name and label change again when the entry's package is installed.
 */
package com.telsalia.bull.activity.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Tools;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list so getCount works when null is passed; otherwise it holds the
	 * caller's list itself.
	 */
	private List<StoreData.DataBean> allData = new ArrayList<>();
	private Context mContext;
	
	StoreAdapter(Context context, List<StoreData.DataBean> appData) {
		this.mContext = context;
		if (appData != null) this.allData = appData;
	}

	public void updateAdapter(List<StoreData.DataBean> appData) {
		// A null argument clears the held list in place, which also empties it for any caller that
		// shares that list.
		if (appData != null)
			this.allData = appData;
		else
			this.allData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return allData.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recycler_store_list, null);
			holder = new ViewHolder();
			holder.icon = convertView.findViewById(R.id.icon);
			holder.name = convertView.findViewById(R.id.name);
			holder.text = convertView.findViewById(R.id.text);
			holder.money = convertView.findViewById(R.id.money);
			holder.positive = convertView.findViewById(R.id.positive);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Loads the icon asynchronously and shows the placeholder until it arrives.
		Picasso.with(mContext).load(allData.get(position).getIcon()).placeholder(R.drawable.empty_avatar).into(holder.icon);
		// The subtitle uses text when it is non-empty and falls back to classify.
		if (allData.get(position).getText() != null && !allData.get(position).getText().isEmpty()) {
			holder.text.setText(allData.get(position).getText());
		} else {
			holder.text.setText(allData.get(position).getClassify());
		}

		// The first action shows a play button and a "from X yuan" line, and the second shows a
		// coupon button with no money line. Other actions get "view task" for "bull" or "download"
		// otherwise, with an earn line only when num is non-null and not "0". Every branch sets
		// both the label and the money visibility, so recycled rows keep no stale values.
		if (allData.get(position).getAction() != null && allData.get(position).getAction().equals("xianwan")) {
			holder.positive.setText("立即试玩");
			holder.money.setVisibility(View.VISIBLE);
			holder.money.setText("赚" + allData.get(position).getMoney() + "元起");

		} else if (allData.get(position).getAction() != null && allData.get(position).getAction().equals("alimama")) {
			holder.positive.setText("领券购物");
			holder.money.setVisibility(View.GONE);

		} else {
			if (allData.get(position).getAction() != null && allData.get(position).getAction().equals("bull")) {
				holder.positive.setText("查看任务");
			} else {
				holder.positive.setText("立即下载");
			}
			if (allData.get(position).getNum() != null && !allData.get(position).getNum().equals("0")) {
				holder.money.setVisibility(View.VISIBLE);
				holder.money.setText("赚" + allData.get(position).getMoney() + "元");
			} else {
				holder.money.setVisibility(View.GONE);
			}
		}


		// Runs after the action branch. An installed package adds an "installed" prefix to the
		// name, and for action "down" it replaces the button label with a sign-in reward.
		if (Tools.getAppByPackageName(mContext, allData.get(position).getPackageName()) != null) {
			holder.name.setText("[已安装]" + allData.get(position).getName());
			if (allData.get(position).getAction() != null && allData.get(position).getAction().equals("down")) {
				holder.positive.setText("签到奖励");
			}
		} else {
			holder.name.setText(allData.get(position).getName());
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the row tag, so each recycled row skips its findViewById
	 * calls.
	 */
	private class ViewHolder {
		private ImageView icon;
		private TextView name, money, text, positive;
	}

}
