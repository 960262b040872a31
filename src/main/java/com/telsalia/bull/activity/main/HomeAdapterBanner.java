/*
 * Fills the home shortcut grid, one cell per banner bean, each showing a title and an icon and
 * opening a screen on tap. The tap handler switches on the bean's activity key: "fast" and "first"
 * open the task list with that order, "new" first checks for a stored login token, and an unknown
 * key shows a toast. The icon comes either from bundled drawables keyed by the same activity
 * string or from the bean's icon URL, depending on the Platform.bull value.
 */
package com.telsalia.bull.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.GameListActivity;
import com.telsalia.bull.activity.browse.BrowseListActivity;
import com.telsalia.bull.activity.card.VipCardActivity;
import com.telsalia.bull.activity.everyday.EverydayTaskActivity;
import com.telsalia.bull.activity.packet.PacketActivity;
import com.telsalia.bull.activity.share.RankingActivity;
import com.telsalia.bull.activity.sign.ClockActivity;
import com.telsalia.bull.activity.store.StoreActivity;
import com.telsalia.bull.activity.taskdisplay.TaskForumActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.user.UserNewActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.Platform;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterBanner extends BaseAdapter {
	private final Context mContext;
	/**
	 * Never null: the constructor ignores a null list and keeps this empty one, so getCount
	 * returns 0.
	 */
	private List<CommonData.BannerBean> bannerData = new ArrayList<>();

	public HomeAdapterBanner(Context context, List<CommonData.BannerBean> bannerData) {
		this.mContext = context;
		if (bannerData != null) {
			this.bannerData = bannerData;
		}
	}

	@Override
	public int getCount() {
		return bannerData.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0, so callers read bannerData
	 * directly.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a cell and its ViewHolder only when there is no recycled view to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_banner, null);
			holder.bannerWrap = convertView.findViewById(R.id.bannerWrap);
			holder.bannerImage = convertView.findViewById(R.id.bannerImage);
			holder.bannerTitle = convertView.findViewById(R.id.bannerTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//标题文字
		holder.bannerTitle.setText(bannerData.get(position).getTitle());
		
		// 点击跳转
		holder.bannerWrap.setOnClickListener(new View.OnClickListener() {
			// The listener is set again on every bind to capture this cell's position. The switch
			// is on a String, so a null activity key throws NullPointerException on tap, and the
			// icon switch below does the same on bind.
			@Override
			public void onClick(View v) {
				//点击跳转
				switch (bannerData.get(position).getActivity()) {
					case "browse":
						Intent intent5 = new Intent(mContext, BrowseListActivity.class);
						mContext.startActivity(intent5);
						break;
					case "packet":
						Intent intent6 = new Intent(mContext, PacketActivity.class);
						mContext.startActivity(intent6);
						break;
					case "fast":
						Intent intent8 = new Intent(mContext, TaskListActivity.class);
						intent8.putExtra("order", "fast");
						mContext.startActivity(intent8);
						break;
					case "new":
						// The "new" screen opens only when stored member data exists with a
						// non-null token. Otherwise the login screen opens.
						MemberData.MemberBean user2 = Function.getMemberData(mContext);
						if (user2 != null && user2.getToken() != null) {
							Intent intent3 = new Intent(mContext, UserNewActivity.class);
							mContext.startActivity(intent3);
						} else {
							Jump.login(mContext);
						}
						break;
					case "card":
						Intent intent2 = new Intent(mContext, VipCardActivity.class);
						mContext.startActivity(intent2);
						break;
					case "clock":
						Intent intent9 = new Intent(mContext, ClockActivity.class);
						mContext.startActivity(intent9);
						break;
					case "rank":
						Intent intent10 = new Intent(mContext, RankingActivity.class);
						mContext.startActivity(intent10);
						break;
					case "forum":
						Intent intent4 = new Intent(mContext, TaskForumActivity.class);
						mContext.startActivity(intent4);
						break;
					case "store":
						Intent storeIntent = new Intent(mContext, StoreActivity.class);
						mContext.startActivity(storeIntent);
						break;
					case "game":
						Intent gameIntent = new Intent(mContext, GameListActivity.class);
						mContext.startActivity(gameIntent);
						break;
					case "day":
						Intent intent1 = new Intent(mContext, EverydayTaskActivity.class);
						mContext.startActivity(intent1);
						break;
					case "first":
						Intent intent7 = new Intent(mContext, TaskListActivity.class);
						intent7.putExtra("order", "first");
						mContext.startActivity(intent7);
						break;
					default:
						// Any key with no case, such as "other", only shows this toast.
						Dialog.toast(mContext, "功能暂未开放！");
						break;
				}
			}
		});

		// On the platform value checked here, icons come from bundled drawables keyed by activity.
		// A key with no case clears the image, so a recycled view shows no stale icon. On other
		// platforms, the icon URL from the data is loaded.
		if ("niubang".equals(Platform.bull.getValue())) {
			// Icon keys differ from tap keys. "clock", "forum", "store" and "day" open screens but
			// have no icon case, so their image is cleared. "other" has an icon but no tap case.
			switch (bannerData.get(position).getActivity()) {
				case "packet":
					holder.bannerImage.setImageResource(R.drawable.banner_packet);
					break;
				case "new":
					holder.bannerImage.setImageResource(R.drawable.banner_reward);
					break;
				case "browse":
					holder.bannerImage.setImageResource(R.drawable.banner_browse);
					break;
				case "card":
					holder.bannerImage.setImageResource(R.drawable.banner_gift);
					break;
				case "fast":
					holder.bannerImage.setImageResource(R.drawable.banner_star);
					break;
				case "first":
					holder.bannerImage.setImageResource(R.drawable.sort_fans);
					break;
				case "other":
					holder.bannerImage.setImageResource(R.drawable.sort_other);
					break;
				case "game":
					holder.bannerImage.setImageResource(R.drawable.sort_game);
					break;
				case "rank":
					holder.bannerImage.setImageResource(R.drawable.banner_rank);
					break;
				default:
					holder.bannerImage.setImageDrawable(null);
					break;
			}
		} else {
			//图标
			Picasso.with(mContext).load(bannerData.get(position).getIcon()).into(holder.bannerImage);
		}

		return convertView;
	}

	/**
	 * Holds the cell's wrapper, image and title views, found once when the cell is inflated.
	 */
	private static class ViewHolder {
		private RelativeLayout bannerWrap;
		private ImageView bannerImage;
		private TextView bannerTitle;
	}
}
