/*
 * Shows a row of attachment thumbnails in one of two modes chosen by the mode string passed to the
 * constructor. In "forum" mode each thumbnail shows a flag overlay driven by the item's flag
 * field, and taps are forwarded to the hosting PostForumActivity's addAttach. In any other mode
 * the overlay is hidden, relative paths are resolved against a base address, and taps go to the
 * hosting ImageSelectActivity's selectAttach. In both modes the delete control sends a delete
 * request for the item's aid and, on a success reply, removes the item and refreshes the whole
 * list. The Context given to the constructor must be the activity matching the mode, since it is
 * cast on each tap.
 */
package com.telsalia.bull.activity.forum;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.editor.PostForumActivity;
import com.telsalia.bull.activity.tool.ImageSelectActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumAttachAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private String mode;
    /**
     * Starts empty so getItemCount is zero when no list is supplied; when one is supplied the
     * adapter holds that same list object, so removals on delete also change the caller's list.
     */
    private List<ForumAttachData.ListBean> attachDataList = new ArrayList<>();

    public ForumAttachAdapter(Context context, List<ForumAttachData.ListBean> list, String mode) {
        this.mContext = context;
        this.mode = mode;
        if (list != null) {
            this.attachDataList = list;
        }
    }

    /**
     * A null argument keeps the current list but still refreshes the view.
     */
    public void updateRecycler(List<ForumAttachData.ListBean> list) {
        if (list != null) {
            this.attachDataList = list;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return attachDataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_forum_attach, null, false);
        ForumAttachViewHolder holder = new ForumAttachViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ForumAttachViewHolder h = (ForumAttachViewHolder) holder;
        h.setData(position);
    }

    private class ForumAttachViewHolder extends RecyclerView.ViewHolder {

        private ImageView attach;
        private ImageView flag;
        private TextView delete;
        private LinearLayout itemBox;

        private ForumAttachViewHolder(View itemView) {
            super(itemView);

            itemBox = (LinearLayout) itemView.findViewById(R.id.itemBox);
            attach = (ImageView) itemView.findViewById(R.id.attach);
            flag = (ImageView) itemView.findViewById(R.id.flag);
            delete = (TextView) itemView.findViewById(R.id.delete);
        }

        public void setData(final int position) {

            // Only the first item gets 8dp of left padding, giving the row a leading margin; the
            // else branch resets it because holders are recycled across positions.
            if (position == 0) {
                itemBox.setPadding(Function.dpToPx(mContext, 8), 0, 0, 0);
            } else {
                itemBox.setPadding(0, 0, 0, 0);
            }

            if (attachDataList != null) {

                if (mode.equals("forum")) {

                    Picasso.with(mContext).load(attachDataList.get(position).getAttachment()).into(attach);

                    // Only the exact string "1" shows the flag; null or any other value hides it.
                    if (attachDataList.get(position).getFlag() != null && attachDataList.get(position).getFlag().equals("1")) {
                        flag.setVisibility(View.VISIBLE);
                    } else {
                        flag.setVisibility(View.GONE);
                    }

                    // Toggles the overlay locally and calls addAttach with the same position in
                    // both branches, leaving it to the activity to decide what the tap means for
                    // that attachment.
                    attach.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (attachDataList.get(position).getFlag() != null && attachDataList.get(position).getFlag().equals("1")) {
                                flag.setVisibility(View.GONE);
                                ((PostForumActivity) mContext).addAttach(position);
                            } else {
                                flag.setVisibility(View.VISIBLE);
                                ((PostForumActivity) mContext).addAttach(position);
                            }
                        }
                    });

                } else {
                    flag.setVisibility(View.GONE);

                    // Absolute URLs are loaded as they are; anything else is treated as a path on
                    // the site, e.g. "a/b.jpg" becomes the base address followed by "a/b.jpg".
                    if (attachDataList.get(position).getAttachment().startsWith("http")) {
                        Picasso.with(mContext).load(attachDataList.get(position).getAttachment()).into(attach);
                    } else {
                        Picasso.with(mContext).load("http://bull.example/" + attachDataList.get(position).getAttachment()).into(attach);
                    }

                    attach.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ImageSelectActivity) mContext).selectAttach(position);
                        }
                    });
                }

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteForumAttach(position);
                    }
                });
            }
        }

        /**
         * Sends a GET with m=delete and the item's aid to the attachment endpoint; the row is
         * removed locally only after the server confirms.
         */
        private void deleteForumAttach(final int position) {

            Map<String, String> map = new HashMap<>();
            map.put("m", "delete");
            map.put("aid", attachDataList.get(position).getAid());

            NetUtils.get("http://bull.example/plugin.php?id=yz_base:index&ac=attach&mobile=2", map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // doNothing
                }

                @Override
                public void onSuccess(String content) {
                    MessageEntity entity = JSON.parseObject(content, MessageEntity.class);
                    if (entity != null) {
                        // The server's message is shown whether or not the delete succeeded.
                        Toast.makeText(mContext, entity.getMessagestr(), Toast.LENGTH_SHORT).show();
                        // Removes the item at the position bound when the listener was set, then
                        // redraws every row so the remaining items are rebound with fresh
                        // positions and listeners.
                        if(entity.getMessageval().equals("success")) {
                            attachDataList.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // On a network error the code is passed to NetError for display and the list
                    // is left unchanged.
                    NetError.showError(mContext, errorCode);
                }
            });

        }
    }


}
