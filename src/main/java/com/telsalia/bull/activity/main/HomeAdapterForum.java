/*
 * Fills a list of forum threads from CommonData.ForumBean entries, building each row in getView
 * and reusing rows through a ViewHolder stored as the view's tag. The adapter keeps the list it is
 * given rather than a copy, and falls back to an empty list on null. Each row shows the author's
 * avatar and id, the view count, the subject and the formatted last-post time, then either a price
 * or a reply count. A tap opens the thread in the in-app browser through Jump.browser.
 */
package com.telsalia.bull.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.data.CommonData;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterForum extends BaseAdapter {
    private List<CommonData.ForumBean> forumData;
    private Context mContext;

    HomeAdapterForum(Context context, List<CommonData.ForumBean> data) {
        forumData = new ArrayList<>();
        mContext = context;
        if (data != null) {
            forumData = data;
        }
    }

    @Override
    public int getCount() {
        return forumData.size();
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // Only a fresh row needs inflating and its views looked up; a recycled row already carries
        // its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.item_forum_hot, null);
            holder.item = v.findViewById(R.id.item);
            holder.userAvatar = v.findViewById(R.id.userAvatar);
            holder.username = v.findViewById(R.id.username);
            holder.views = v.findViewById(R.id.views);
            holder.title = v.findViewById(R.id.title);
            holder.text = v.findViewById(R.id.text);
            holder.price = v.findViewById(R.id.price);
            holder.replies = v.findViewById(R.id.replies);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The avatar address is built from the author id, so rows by the same author load the same
        // image.
        String avatarUrl = "http://www.tasksite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + forumData.get(position).getAuthorid();
        Picasso.with(mContext).load(avatarUrl).into(holder.userAvatar);
        holder.username.setText(("UID: " + forumData.get(position).getAuthorid()));
        holder.views.setText(("人气" + forumData.get(position).getViews()));
        holder.title.setText(forumData.get(position).getSubject());
        // lastpost is handed to Function.timeFormat together with a date-time pattern.
        holder.text.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", forumData.get(position).getLastpost()));
        // The price decides which of the two badges is visible. Each branch sets both visibilities
        // because a recycled row may still show the other badge. For example, "1.5" parses above
        // zero and shows "¥1.5元" with replies hidden, while null or "0" shows the reply count.
        if (forumData.get(position).getPrice() != null && Float.valueOf(forumData.get(position).getPrice()) > 0) {
            holder.price.setVisibility(View.VISIBLE);
            holder.replies.setVisibility(View.GONE);
            holder.price.setText(("¥" + forumData.get(position).getPrice() + "元"));
        } else {
            holder.replies.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.GONE);
            holder.replies.setText((forumData.get(position).getReplies()));
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thread address is built from tid at tap time, using the captured position.
                String forumURL = "http://www.tasksite.example/forum.php?mod=viewthread&tid=" + forumData.get(position).getTid();
                Jump.browser(mContext, "帖子内容", forumURL, null);
            }
        });
        return v;
    }


    private class ViewHolder {
        private LinearLayout item;
        private ImageView userAvatar;
        private TextView username;
        private TextView views;
        private TextView title;
        private TextView text;
        private TextView price;
        private TextView replies;
    }
}
