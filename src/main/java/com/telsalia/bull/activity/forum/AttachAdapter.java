/*
 * Backs a RecyclerView of image attachments in one of two layouts, picked by the mode string given
 * at construction: "forum" gives the post-editor grid, and any other value gives the picker strip.
 * Both holder classes read and change the adapter's shared attachDataList, so a removal in either
 * one shrinks what getItemCount reports and is followed by notifyDataSetChanged to rebind every
 * cell. Clicks are routed back to the hosting Context, which must be an ImageSelectActivity in
 * select mode and a PostForumActivity in forum mode for the casts to succeed. Select-mode deletion
 * waits for the server to answer 200 before dropping the item, while forum-mode deletion is local
 * only.
 */
package com.telsalia.bull.activity.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.ImageSelectActivity;
import com.telsalia.bull.activity.app.PostForumActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * Starts as an empty list so getItemCount returns 0 when the constructor gets null; a non-null
     * list replaces it by reference, so removals made here also change the caller's list.
     */
    private List<AttachData.DataBean> attachDataList = new ArrayList<>();
    /**
     * Checked against "forum" in both onCreateViewHolder and onBindViewHolder; because it is
     * final, the holder type created always matches the cast made when binding.
     */
    private final String mode;

    public AttachAdapter(Context context, List<AttachData.DataBean> list, String mode) {
        this.mode = mode;
        mContext = context;
        if (list != null) { attachDataList = list; }
    }

    /**
     * Passing null empties the current list in place instead of swapping it, which also clears a
     * list the caller handed in earlier; either way every cell is redrawn.
     */
    public void updateRecycler(List<AttachData.DataBean> list) {
        if (list != null) { attachDataList = list; } else { attachDataList.clear(); }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return attachDataList.size(); }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mode.equals("forum")) {
            return new AttachForumViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_attach_forum, null, false));
        } else {
            return new AttachSelectViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_attach_select, null, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mode.equals("forum")) {
            AttachForumViewHolder attachForumViewHolder = (AttachForumViewHolder) holder;
            attachForumViewHolder.setData(position);
        } else {
            AttachSelectViewHolder attachSelectViewHolder = (AttachSelectViewHolder) holder;
            attachSelectViewHolder.setData(position);
        }
    }

    private class AttachSelectViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout itemBox;
        private final ImageView attach;
        private final ImageView flag;
        private final TextView delete;

        private AttachSelectViewHolder(@NonNull View itemView) {
            super(itemView);
            itemBox = itemView.findViewById(R.id.itemBox);
            attach = itemView.findViewById(R.id.attach);
            flag = itemView.findViewById(R.id.flag);
            delete = itemView.findViewById(R.id.delete);
        }

        public void setData(final int position) {
            // Only the first cell gets an 8dp left inset; the else branch resets it because a
            // recycled holder may still carry the padding from an earlier position 0.
            if (position == 0) { itemBox.setPadding(Function.dpToPx(mContext, 8), 0, 0, 0); } else { itemBox.setPadding(0, 0, 0, 0); }
            if (attachDataList != null) {
                flag.setVisibility(View.GONE);
                // The flag view is hidden on every bound item, and the thumbnail is loaded from
                // the item's href.
                ImageTool.setPicasso(mContext, attachDataList.get(position).getHref(), attach);
                attach.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ImageSelectActivity) mContext).selectAttach(position); //AttachAdapter 点击反选选中的图片
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { deleteForumAttach(position); }
                });
            }
        }

        /**
         * Sends the item's attachment_id to the delete endpoint. The item object is captured
         * before the request, so the success callback removes that exact object even if indices
         * shift meanwhile; a network failure or a non-200 code leaves the list untouched and shows
         * an error instead.
         */
        private void deleteForumAttach(final int position) {
            Map<String, String> map = new HashMap<>();
            final AttachData.DataBean item = attachDataList.get(position);
            map.put("attachment_id", item.getAttachment_id());
            NetUtils.post("https://task.forumapp.example/member/user/delFile", map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String requestUrl) {}

                @Override
                public void onFailure(int errorCode) { NetError.showError(mContext, errorCode); }

                @Override
                public void onSuccess(String response) {
                    MsgResult msgResult = JSON.parseObject(response, MsgResult.class);
                    // Only code 200 counts as success: its message is toasted, then the captured
                    // item is removed and the list redrawn.
                    if (msgResult.getCode() == 200) {
                        Dialog.toast(mContext, msgResult.getMsg());
                        attachDataList.remove(item);
                        notifyDataSetChanged();
                    } else { NetError.showError(mContext, msgResult.getCode(), msgResult.getMsg()); }
                }
            });
        }
    }

    /**
     * Position 0 is the add-image slot and shows addBox instead of a thumbnail, so element 0 of
     * the list is never drawn as an image and thumbnails start at index 1.
     */
    private class AttachForumViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout addBox;
        private final FrameLayout attachBox;
        private final ImageView attach;
        private final ImageView delete;

        private AttachForumViewHolder(@NonNull View itemView) {
            super(itemView);
            addBox = itemView.findViewById(R.id.addBox);
            attachBox = itemView.findViewById(R.id.attachBox);
            attach = itemView.findViewById(R.id.attach);
            delete = itemView.findViewById(R.id.delete);
        }

        public void setData(final int position) {
            if (position == 0) {
                // The add button shows while the list size is 3 or less and hides from size 4 on,
                // so with index 0 taken by this slot, thumbnails at indices 1 to 3 can appear
                // before the add button disappears.
                if (attachDataList.size() <= 3) { addBox.setVisibility(View.VISIBLE); } else { addBox.setVisibility(View.GONE); }
                attachBox.setVisibility(View.GONE);
            } else {
                addBox.setVisibility(View.GONE);
                attachBox.setVisibility(View.VISIBLE);
                // A non-empty local image URI is decoded as a bitmap; otherwise the thumbnail is
                // fetched from the item's path.
                if (attachDataList.get(position).getImageUri() != null && !attachDataList.get(position).getImageUri().isEmpty()) {
                    ImageTool.setBitmap(mContext, attachDataList.get(position).getImageUri(), attach);
                } else {
                    ImageTool.setPicasso(mContext, attachDataList.get(position).getPath(), attach);
                }
            }
            // Listeners are set on both views at every position; the hidden one never receives
            // taps.
            addBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((PostForumActivity) mContext).attachLaunchAction();//AttachAdapter 点击调用FORUM发帖页添加图片
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the index bound earlier rather than by object, and only from the
                    // local list; the full notifyDataSetChanged rebinds all cells so the remaining
                    // ones capture their new indices.
                    attachDataList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

}
