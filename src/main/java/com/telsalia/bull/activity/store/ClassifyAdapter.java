/*
 * Binds store categories to rows and highlights the selected one. Tapping a row stores its
 * position, rebinds every row so only that row keeps the highlight, and asks ClassifyFragment to
 * load store data for that category id. Only the first 15 positions are shown.
 */
package com.telsalia.bull.activity.store;

import android.content.Context;
import android.view.View;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.CommonAdapter;
import com.telsalia.bull.adapter.CommonViewHolder;

import java.util.List;

public class ClassifyAdapter extends CommonAdapter<StoreData.DataBean> {

    private final ClassifyFragment mFragment;
    /**
     * Starts at 0, so the first category is highlighted before any tap.
     */
    private int selectPosition = 0;

    public ClassifyAdapter(Context context, List<StoreData.DataBean> data, ClassifyFragment fragment) {
        super(context, data, R.layout.item_store_classify);
        mFragment = fragment;
    }

    @Override
    protected void setItemValue(CommonViewHolder holder, final StoreData.DataBean data, final int position) {
        if (position < 15) {
            holder.show(R.id.item);
            if (position == selectPosition) {
                holder.setText(R.id.title, data.getClassify_name(), "#ffffff");
                holder.setBackgroundResource(R.id.item, R.drawable.store_button_radius10);
            } else {
                holder.setText(R.id.title, data.getClassify_name(), "#413838");
                // Background resource 0 clears the highlight a reused row may still carry.
                holder.setBackgroundResource(R.id.item, 0);
            }

            holder.onClick(R.id.item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition = position;
                    // A full rebind is needed because the previously selected row must also lose
                    // its highlight.
                    notifyDataSetChanged();
                    mFragment.getStoreData(data.getClassify_id());
                }
            });
        } else {
            // 只显示前15个分类
            holder.hide(R.id.item);
        }
    }

}
