/*
 * RecyclerView adapter for followed users, where each row shows an avatar fetched by the user's
 * uid and a name taken from the follow id. onCreateViewHolder inflates a row and wraps it in an
 * inner holder that caches the avatar, name and container views. onBindViewHolder passes the
 * position to that holder, which reads the adapter's current list directly. updateRecycler swaps
 * the list by reference and refreshes.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.shop.FollowData;

import java.util.ArrayList;
import java.util.List;

public class FollowUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private List<FollowData.DataBean> followUserData = new ArrayList<>();

    public FollowUserAdapter(Context context, List<FollowData.DataBean> data) {
        mContext = context;
        if (data != null) {
            followUserData = data;
        }
    }

    /**
     * A null argument keeps the current list but still calls notifyDataSetChanged, so the existing
     * rows are rebound unchanged.
     */
    public void updateRecycler(List<FollowData.DataBean> data) {
        if (data != null) {
            followUserData = data;
        }
        notifyDataSetChanged();
    }

    /**
     * This reports the list size, so every entry is bound and positions
     * run from 0 to size-1.
     */
    @Override
    public int getItemCount() {
        // Return the size of your dataset (invoked by the layout manager)
        return followUserData.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        // Create a new view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_task_follow, null, false);

        // itemType is ignored, so every row uses the same layout and holder. With a null parent,
        // the row root's layout attributes are dropped and the layout manager supplies default
        // params.
        return new FollowUserViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates FollowUserViewHolder.
        FollowUserViewHolder viewHolder = (FollowUserViewHolder) holder;
        viewHolder.setData(position);
    }

    /**
     * It is a non-static inner class so that setData can read mContext and followUserData from the
     * adapter instance.
     */
    private class FollowUserViewHolder extends RecyclerView.ViewHolder {
        private final ImageView userAvatar;
        private final TextView username;
        private final LinearLayout itemBox;

        public FollowUserViewHolder(View view) {
            super(view);
            userAvatar = view.findViewById(R.id.userAvatar);
            username = view.findViewById(R.id.username);
            itemBox = view.findViewById(R.id.itemBox);
        }

        public void setData(int i) {
            if (followUserData != null) {
                // The avatar address joins a fixed endpoint with the uid, and the empty avatar
                // drawable shows until the image loads.
                Picasso.with(mContext).load("http://task.taskhub.example/member/common/getFace&uid=" + followUserData.get(i).getUid()).placeholder(R.drawable.empty_avatar).into(userAvatar);
                username.setText(followUserData.get(i).getFollow_id());
            }
            itemBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }
}
