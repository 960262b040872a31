/*
 * Binds a list of forum post beans to list rows, one row per post, each showing avatar, author
 * name, date, rich-text message and a floor label. Each row also carries reply, report and
 * avatar-click actions. The list comes from the constructor or from updateAdapter, which redraws
 * the list, and getView reads the post for a row by its position. The reply and report clicks cast
 * mContext to ViewThreadActivity, so the adapter must be built with that activity as its context.
 * fid is only passed on to the reply screen.
 */
package com.telsalia.bull.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.PostForumActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.view.RichTextView;

import java.util.ArrayList;
import java.util.List;

public class ViewThreadAdapter extends BaseAdapter {
	private final Context mContext;
	private final String fid;
	/**
	 * Never null: the constructor and updateAdapter both skip a null list, so the previous list
	 * (empty at first) stays and getCount stays valid.
	 */
	private List<ViewThreadData.VariablesBean.PostlistBean> postListData = new ArrayList<>();

	/**
	 * A null argument changes nothing and does not redraw. Otherwise the given list itself is
	 * stored and notifyDataSetChanged rebinds the visible rows.
	 */
	public void updateAdapter(List<ViewThreadData.VariablesBean.PostlistBean> postListData) {
		if (postListData != null) {
			this.postListData = postListData;
			notifyDataSetChanged();
		}
	}

	public ViewThreadAdapter(Context context, String fid, List<ViewThreadData.VariablesBean.PostlistBean> postListData) {
		this.mContext = context;
		this.fid = fid;
		if (postListData != null) {
			this.postListData = postListData;
		}
	}

	@Override
	public int getCount() {
		return postListData.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0, so code that needs a post must
	 * read postListData rather than the adapter items.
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
		// A row view is inflated only when no recycled view is offered. Its child lookups are
		// stored once in a ViewHolder kept as the view's tag, and recycled views reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_view_thread, null);
			holder.avatar = convertView.findViewById(R.id.avatar);
			holder.uid = convertView.findViewById(R.id.uid);
			holder.date = convertView.findViewById(R.id.date);
			holder.text = convertView.findViewById(R.id.text);
			holder.floor = convertView.findViewById(R.id.floor);
			holder.report = convertView.findViewById(R.id.report);
			holder.reply = convertView.findViewById(R.id.reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar URL ends with the post's authorid. The placeholder shows until the image
		// loads and also replaces a recycled row's old avatar.
		Picasso.with(mContext).load("http://www.forum.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + postListData.get(position).getAuthorid()).placeholder(R.drawable.empty_avatar).into(holder.avatar);
		// Author names that Function.isNumeric accepts are shown through Function.getStarString
		// with 3 and 7. Other names are shown as they are, and the reply title below uses the same
		// rule.
		if (Function.isNumeric(postListData.get(position).getAuthor())) {
			holder.uid.setText(Function.getStarString(postListData.get(position).getAuthor(), 3, 7));
		} else {
			holder.uid.setText(postListData.get(position).getAuthor());
		}
		// The dateline is parsed as HTML, not set as plain text.
		holder.date.setText(Html.fromHtml(postListData.get(position).getDateline()));
		holder.text.setRichText(postListData.get(position).getMessage());
		// Positions 0, 1 and 2 get fixed labels. From 3 on, the label is the position followed by
		// the suffix, so position 5 shows "5楼".
		switch (position) {
			case 0:
				holder.floor.setText("沙发");
				break;
			case 1:
				holder.floor.setText("板凳");
				break;
			case 2:
				holder.floor.setText("地板");
				break;
			default:
				holder.floor.setText(position + "楼");
		}
		
		//发表回复
		holder.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are set again on every bind so they capture this row's position. Reply
				// starts PostForumActivity for a result with request code 0, passing mode "reply",
				// fid, the post's tid and "@" plus the displayed author name.
				Intent intent = new Intent(mContext, PostForumActivity.class);
				intent.putExtra("mode", "reply");
				intent.putExtra("fid", fid);
				intent.putExtra("tid", postListData.get(position).getTid());
				if (Function.isNumeric(postListData.get(position).getAuthor())) {
					intent.putExtra("title", "@" + Function.getStarString(postListData.get(position).getAuthor(), 3, 7));
				} else {
					intent.putExtra("title", "@" + postListData.get(position).getAuthor());
				}
				((ViewThreadActivity) mContext).startActivityForResult(intent, 0);
			}
		});
		
		//举报
		holder.report.setOnClickListener(new View.OnClickListener() {
			// The report dialog receives the post's pid, not its tid.
			@Override
			public void onClick(View v) {
				((ViewThreadActivity) mContext).showReportDialog(postListData.get(position).getPid());
			}
		});
		
		//用户头像点击
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens Jump.shop for the post author's id, with null as the third argument.
				Jump.shop(mContext, postListData.get(position).getAuthorid(), null);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private ImageView avatar;
		private TextView uid;
		private TextView date;
		private RichTextView text;
		private TextView floor;
		private TextView report;
		private TextView reply;
	}
}
