/*
 * List adapter for share tasks, where each row shows an icon, a title and three counts from its
 * bean. New rows are inflated from the share item layout, and their child views are cached in a
 * ViewHolder tag that recycled rows reuse. Every call rebinds all shown fields from the list entry
 * at the position, so a recycled row takes the new item's values. The list is held by reference
 * and replaced only by a non-null argument.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.data.ShareTaskData;

import java.util.ArrayList;
import java.util.List;

public class ShareTaskAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShareTaskData.ListBean> shareListData = new ArrayList<>();

    public ShareTaskAdapter(Context context, List<ShareTaskData.ListBean> data) {
        mContext = context;
        if (data != null) {
            shareListData = data;
        }
    }

    public void updateAdapter(List<ShareTaskData.ListBean> data) {
        if (data != null) {
            shareListData = data;
            // Only a non-null list triggers a refresh. Null keeps the old rows.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return shareListData.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // View.inflate with a null root inflates without a parent, like
            // LayoutInflater.inflate(layout, null).
            view = View.inflate(mContext, R.layout.item_share_task, null);
            viewHolder = new ViewHolder();
            viewHolder.sharePic = view.findViewById(R.id.sharePic);
            viewHolder.shareTitle = view.findViewById(R.id.shareTitle);
            viewHolder.sharesNum = view.findViewById(R.id.sharesNum);
            viewHolder.viewsNum = view.findViewById(R.id.viewsNum);
            viewHolder.targetNum = view.findViewById(R.id.targetNum);
            viewHolder.shareButton = view.findViewById(R.id.shareButton);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The icon value is always treated as a path under a fixed site prefix, and the empty
        // avatar drawable shows while it loads.
        Picasso.with(mContext).load("http://www.taskhub.example/" + shareListData.get(i).getIcon())
                .placeholder(R.drawable.empty_avatar).into(viewHolder.sharePic);
        // All four values are read again from shareListData.get(i) on each bind rather than cached
        // in the holder.
        viewHolder.shareTitle.setText(shareListData.get(i).getTitle());
        viewHolder.sharesNum.setText(shareListData.get(i).getShare());
        viewHolder.viewsNum.setText(shareListData.get(i).getViews());
        viewHolder.targetNum.setText(shareListData.get(i).getNum());

        return view;
    }

    /**
     * Holds one row's child views, looked up once when getView inflates the row.
     */
    private class ViewHolder {
        ImageView sharePic;
        TextView shareTitle;
        TextView sharesNum;
        TextView viewsNum;
        TextView targetNum;
        TextView shareButton;
    }
}
