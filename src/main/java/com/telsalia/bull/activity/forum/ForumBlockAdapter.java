/*
 * Fills a list view with forum blocks, one cell per entry showing icon, name and description.
 * Tapping a cell opens ForumDisplayActivity for that block, passing its name and fid as extras.
 * Cells are reused through the convertView and tag holder pattern. The list is kept by reference
 * and never reloaded here, so cells show whatever the caller's list holds when the view next asks
 * for them.
 */
package com.telsalia.bull.activity.forum;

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
import com.telsalia.bull.bean.CatlistBean;

import java.util.ArrayList;
import java.util.List;

public class ForumBlockAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A null constructor list leaves this empty list in place, so getCount returns 0.
     */
    private List<CatlistBean.ForumlistBean> blockListData = new ArrayList<>();
    private int clockPosition;

    public ForumBlockAdapter(Context context, List<CatlistBean.ForumlistBean> list, int clockPosition) {
        mContext = context;
        this.clockPosition = clockPosition;
        if (list != null) {
            blockListData = list;
        }
    }

    @Override
    public int getCount() { return blockListData.size(); }

    /**
     * getItem and getItemId return fixed values; cell content is read straight from blockListData
     * by position.
     */
    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only for a freshly inflated cell; a recycled convertView
        // supplies its cached holder from the tag, so each cell does the findViewById work once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_block, null);
            holder.blockBox = convertView.findViewById(R.id.blockBox);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            holder.description = convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else { holder = (ViewHolder) convertView.getTag(); }
        Picasso.with(mContext).load(blockListData.get(position).getIcon()).into(holder.icon);
        holder.name.setText(blockListData.get(position).getName());
        holder.description.setText(blockListData.get(position).getDescription());
        // The listener is replaced on every bind so a reused cell opens the block at its current
        // position, not the one it first showed.
        holder.blockBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ForumDisplayActivity.class);
                // ForumDisplayActivity reads these two extras to title its toolbar and to request
                // that block's threads.
                intent.putExtra("blockName", blockListData.get(position).getName());
                intent.putExtra("fid", blockListData.get(position).getFid());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout blockBox;
        private ImageView icon;
        private TextView name;
        private TextView description;
    }
}
