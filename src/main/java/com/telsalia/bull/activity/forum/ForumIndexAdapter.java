/*
 * Flattens a forum-index response into one row list that mixes category headers and forum entries.
 * A single view holder binds every row and toggles between a header view and a forum block.
 * setRows does the flattening; the constructor calls it, and updateRecycler calls it and then
 * refreshes the whole list. Clicking a forum block opens ForumDisplayActivity with that forum's
 * name and fid.
 */
package com.telsalia.bull.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.bull.R;
import com.telsalia.bull.base.ImageTool;

import java.util.ArrayList;
import java.util.List;

/**
 * ForumIndexAdapter 版块导航：每个分区一行标题，下面是它的版块；点击版块进入帖子列表。
 * 没有分区数据时直接列出全部版块。
 */
public class ForumIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows, load icons and start the thread-list activity.
     */
    private final Context mContext;
    // 展开后的行：分区标题 (CatlistBean) 或版块 (ForumlistBean)
    private final List<Object> rows = new ArrayList<>();

    public ForumIndexAdapter(Context context, ForumIndexData data) {
        mContext = context;
        setRows(data);
    }

    /**
     * Rebuilds rows before notifying, because the notify makes the view read getItemCount and rows
     * again at once.
     */
    public void updateRecycler(ForumIndexData data) {
        setRows(data);
        notifyDataSetChanged();
    }

    private void setRows(ForumIndexData data) {
        // Cleared first, so a null or incomplete response leaves an empty list instead of the
        // previous rows.
        rows.clear();
        if (data == null || data.getVariables() == null || data.getVariables().getForumlist() == null) {
            return;
        }
        List<ForumIndexData.ForumlistBean> forumList = data.getVariables().getForumlist();
        List<ForumIndexData.CatlistBean> catList = data.getVariables().getCatlist();
        if (catList == null || catList.isEmpty()) {
            rows.addAll(forumList);
            return;
        }
        // Rows follow catlist order, and forums follow each category's fid order. Matching scans
        // every forum for each fid, so a repeated fid or a forum listed twice gives repeated rows,
        // and forums no category names are not shown. Example: categories A [3,1] and B [9] with
        // forums 1, 2, 3 give rows A, forum 3, forum 1; forum 2 is dropped and B is skipped.
        for (ForumIndexData.CatlistBean cat : catList) {
            List<ForumIndexData.ForumlistBean> forums = new ArrayList<>();
            if (cat.getForums() != null) {
                for (String fid : cat.getForums()) {
                    for (ForumIndexData.ForumlistBean forum : forumList) {
                        if (fid != null && fid.equals(forum.getFid())) {
                            forums.add(forum);
                        }
                    }
                }
            }
            // A category with no matching forums adds no header, so no header appears without
            // forums beneath it.
            if (!forums.isEmpty()) {
                rows.add(cat);
                rows.addAll(forums);
            }
        }
    }

    @Override
    public int getItemCount() { return rows.size(); }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, since getItemViewType is not overridden; setData decides
        // what is visible.
        return new ForumViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_forum_index, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ForumViewHolder) holder).setData(rows.get(position));
    }

    private class ForumViewHolder extends RecyclerView.ViewHolder {
        private final TextView catName;
        private final LinearLayout blockBox;
        private final ImageView icon;
        private final TextView name;
        private final TextView description;
        private final TextView count;

        private ForumViewHolder(@NonNull View itemView) {
            super(itemView);
            catName = itemView.findViewById(R.id.catName);
            blockBox = itemView.findViewById(R.id.blockBox);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            count = itemView.findViewById(R.id.count);
        }

        /**
         * Row type is decided by instanceof. Anything that is not a CatlistBean is cast to
         * ForumlistBean, which holds because setRows only adds these two types.
         */
        private void setData(Object row) {
            if (row instanceof ForumIndexData.CatlistBean) {
                catName.setVisibility(View.VISIBLE);
                blockBox.setVisibility(View.GONE);
                catName.setText(((ForumIndexData.CatlistBean) row).getName());
                // Clears the listener so a holder reused from a forum row no longer opens that
                // forum.
                blockBox.setOnClickListener(null);
                return;
            }
            final ForumIndexData.ForumlistBean forum = (ForumIndexData.ForumlistBean) row;
            catName.setVisibility(View.GONE);
            blockBox.setVisibility(View.VISIBLE);
            // A missing or empty icon URL shows the placeholder, which also replaces any image
            // left from a recycled row.
            if (forum.getIcon() != null && !forum.getIcon().isEmpty()) {
                ImageTool.setPicasso(mContext, forum.getIcon(), icon);
            } else {
                icon.setImageResource(R.drawable.empty_avatar);
            }
            name.setText(forum.getName());
            // Descriptions are rendered as HTML and cleared when null, so a recycled row's text
            // does not persist.
            if (forum.getDescription() != null) {
                description.setText(Html.fromHtml(forum.getDescription()));
            } else {
                description.setText("");
            }
            // Missing counts show as 0; for example, todayposts null and threads "12" give "今日 0 ·
            // 主题 12".
            String todayPosts = forum.getTodayposts() != null ? forum.getTodayposts() : "0";
            String threads = forum.getThreads() != null ? forum.getThreads() : "0";
            count.setText("今日 " + todayPosts + " · 主题 " + threads);
            // The listener captures this row's forum and is replaced on every bind.
            blockBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ForumDisplayActivity.class);
                    intent.putExtra("blockName", forum.getName());
                    intent.putExtra("fid", forum.getFid());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
