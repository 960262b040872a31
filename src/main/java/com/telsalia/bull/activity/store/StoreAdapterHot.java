/*
 * Turns a list of store entries into icon-and-name tiles, used by StoreAdapterHeader for both its
 * hot strip and its recent-plays strip. Each bind loads the icon with Picasso and installs a click
 * listener. The listener opens TaskViewActivity with the entry's download URL as "tid" when the
 * action is "bull". Otherwise it opens AppActivity with the whole entry serialized to JSON.
 */
package com.telsalia.bull.activity.store;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapterHot extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Starts as an empty list, and null is never stored, so getItemCount can call size without a
     * null check; a null constructor argument gives zero tiles.
     */
    private List<StoreData.DataBean> hotData = new ArrayList<>();

    StoreAdapterHot(Context mContext, List<StoreData.DataBean> hotData){
        this.mContext = mContext;
        if(hotData != null){
            this.hotData = hotData;
        }
    }

    /**
     * Unlike the header adapter, this notifies even for a null argument, so the existing entries
     * are simply rebound.
     */
    public void updateRecycler(List<StoreData.DataBean> hotData){
        if(hotData != null){
            this.hotData = hotData;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return hotData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The tile is inflated with a null parent, so the root layout params from item_store_hot
        // are not applied.
        return new StoreHotViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_store_hot, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((StoreHotViewHolder) holder).setData(position);
    }

    private class StoreHotViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item;
        private ImageView icon;
        private TextView title;

        private StoreHotViewHolder(View view) {
            super(view);
            item = (LinearLayout) view.findViewById(R.id.item);
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
        }

        /**
         * The listener captures the position at bind time and is replaced on each bind, so a
         * recycled tile opens the entry it currently shows.
         */
        public void setData(int position){
            Picasso.with(mContext)
                    .load(hotData.get(position).getIcon())
                    .placeholder(R.drawable.empty_avatar)
                    .into(icon);
            title.setText(hotData.get(position).getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null action falls through to AppActivity instead of throwing.
                    if(hotData.get(position).getAction() != null &&
                            hotData.get(position).getAction().equals("bull")){
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid",hotData.get(position).getDownUrl());
                        mContext.startActivity(intent);
                    }else{
                        Intent intent = new Intent(mContext, AppActivity.class);
                        intent.putExtra("appJson", JSON.toJSONString(hotData.get(position)));
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }
}
