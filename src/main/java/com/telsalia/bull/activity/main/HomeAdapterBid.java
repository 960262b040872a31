/*
 * Shows bid tasks in a RecyclerView, keeping only the entries whose seat value is "index" from the
 * list given to the constructor or to updateRecycler. The adapter fills its own list with those
 * entries, so later changes to the caller's list are not seen until updateRecycler runs again.
 * Each row is an ItemBidViewHolder whose setData reads that list by position. It fills the avatar,
 * title, reward, type and platform, and sends taps to Jump.taskView with the task id.
 */
package com.telsalia.bull.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskBidData;
import com.telsalia.bull.base.Jump;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterBid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * Holds only the "index" entries. The constructor builds it and updateRecycler refills it in
     * place, so its positions are the ones getItemCount and setData use.
     */
    private final List<TaskBidData.DataBean> bidTaskData;

    public HomeAdapterBid(Context mContext, List<TaskBidData.DataBean> data) {
        bidTaskData = new ArrayList<>();
        this.mContext = mContext;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getSeat().equals("index")) {
                    bidTaskData.add(data.get(i));
                }
            }
        }
    }

    /**
     * Replaces the rows with the "index" entries of the new list. A null list keeps the current
     * rows, but the view is still told to refresh.
     */
    public void updateRecycler(List<TaskBidData.DataBean> listData) {
        if (listData != null) {
            bidTaskData.clear();
            for (int i = 0; i < listData.size(); i++) {
                if (listData.get(i).getSeat().equals("index")) {
                    bidTaskData.add(listData.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bidTaskData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_home_bid, null, false);
        RecyclerView.ViewHolder viewHolder = new ItemBidViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ItemBidViewHolder, so this cast holds.
        ItemBidViewHolder mHolder = (ItemBidViewHolder) holder;
        mHolder.setData(position);
    }

    private class ItemBidViewHolder extends RecyclerView.ViewHolder {
        private final RoundedImageView avatar;
        private final FrameLayout taskBox;
        private final TextView platform;
        private final TextView type;
        private final TextView title;
        private final TextView reward;

        private ItemBidViewHolder(View rootView) {
            super(rootView);
            avatar = rootView.findViewById(R.id.avatar);
            taskBox = rootView.findViewById(R.id.taskBox);
            platform = rootView.findViewById(R.id.platform);
            type = rootView.findViewById(R.id.type);
            title = rootView.findViewById(R.id.title);
            reward = rootView.findViewById(R.id.reward);
        }

        public void setData(final int mPosition) {
            // A missing task id, or an id of "0", marks a row with nothing to show. Holders are
            // recycled, so the else branch blanks every field, cancels any pending avatar load and
            // removes the click listener. This stops an earlier row's content and tap target from
            // lingering.
            if (bidTaskData.get(mPosition).getTask_id() != null && !bidTaskData.get(mPosition).getTask_id().equals("0")) {
                String avatarUrl = "http://task.tasksite.example/member/common/getFace&uid=" + bidTaskData.get(mPosition).getUid();
                Picasso.with(mContext).load(avatarUrl).placeholder(R.drawable.empty_avatar).into(avatar);
                title.setText(bidTaskData.get(mPosition).getTask_title());
                // Reward is shown with a yuan suffix, e.g. price "5" becomes "5元".
                reward.setText(bidTaskData.get(mPosition).getTask_price() + "元");
                type.setText(bidTaskData.get(mPosition).getTask_type_name());
                platform.setText(bidTaskData.get(mPosition).getTask_platform_name());
                taskBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures the bound position and reads the list when the tap
                        // happens, not when the row is bound.
                        Jump.taskView(mContext, bidTaskData.get(mPosition).getTask_id());
                    }
                });
            } else {
                Picasso.with(mContext).cancelRequest(avatar);
                avatar.setImageResource(R.drawable.empty_avatar);
                title.setText("");
                reward.setText("");
                type.setText("");
                platform.setText("");
                taskBox.setOnClickListener(null);
            }
        }
    }
}
