/*
 * Shows the step list of the publishing screen: each row numbers its step from 1 and shows its
 * title, its image and a delete icon. The adapter keeps the caller's list instance, so deletions
 * here and updates from the caller act on the same data.
 */
package com.telsalia.bull.activity.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.base.ImageTool;

import java.util.ArrayList;
import java.util.List;

// 发布新软件步骤列表适配器
public class PostStoreAdapter extends BaseAdapter {
    private final Context mContext;
    private List<AppData.StepBean> stepData = new ArrayList<>();

    public PostStoreAdapter(Context mContext, List<AppData.StepBean> data) {
        this.mContext = mContext;
        if (data != null) this.stepData = data;
    }

    /**
     * A null argument clears the currently held list in place, which is also the caller's list
     * when it is shared.
     */
    public void updateAdapter(List<AppData.StepBean> data) {
        if (data != null) {
            this.stepData = data;
        } else {
            stepData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stepData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final PostStoreAdapter.ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new PostStoreAdapter.ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_store_post_step, null);
            viewHolder.stepTitle = view.findViewById(R.id.stepTitle);
            viewHolder.subStep = view.findViewById(R.id.subStep);
            viewHolder.stepImage = view.findViewById(R.id.stepImage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PostStoreAdapter.ViewHolder) view.getTag();
        }

        // Rows display e.g. "1，title" for position 0.
        int num = position + 1;

        ImageTool.setPicasso(mContext, stepData.get(position).getImage(), viewHolder.stepImage);
        viewHolder.stepTitle.setText(num + "，" + stepData.get(position).getTitle());
        // The delete listener captures the position at bind time; notifyDataSetChanged rebinds the
        // rows, so later deletes use the current positions.
        viewHolder.subStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepData.remove(position);
                notifyDataSetChanged();
            }
        });

        return view;
    }

    public static class ViewHolder {
        private TextView stepTitle;
        private ImageView subStep, stepImage;
    }
}
