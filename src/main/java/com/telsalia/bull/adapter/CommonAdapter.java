/*
 * Base list adapter that holds a list of items and one row layout id, and leaves binding to
 * subclasses. Each row comes from CommonViewHolder.getHolder, which inflates a new row or reuses a
 * recycled one. setItemValue then fills that row from the item at the position.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> data = new ArrayList<>();
    private final int layoutId;

    /**
     * A null list leaves the empty default list in place, so getCount returns 0 instead of
     * failing.
     */
    public CommonAdapter(Context context, List<T> data, int layoutId) {
        mContext = context;
        this.layoutId = layoutId;
        if(data != null) {
            this.data = data;
        }
    }

    /**
     * A non-null list replaces the current one by reference. Null clears the current list in
     * place, which also empties any list a caller passed in earlier, because it is the same
     * object.
     */
    public void updateAdapter(List<T> data) {
        if(data != null) {
            this.data = data;
        }else{
            this.data.clear();
        }
        notifyDataSetChanged();
    }
    public void removeAdapter(int position){
        if(data != null) {
            // position must lie in 0..size-1, or ArrayList.remove throws
            // IndexOutOfBoundsException.
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.data != null ? this.data.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = CommonViewHolder.getHolder(mContext, convertView, parent, layoutId);
        // Items are read straight from the list by position, since getItem returns null here.
        setItemValue(viewHolder, this.data.get(position), position);
        return viewHolder.getConvertView();
    }

    /**
     * 重写此抽象方法设置子项元素的布局
     */
    protected abstract void setItemValue(CommonViewHolder viewHolder, T item, int position);
}
