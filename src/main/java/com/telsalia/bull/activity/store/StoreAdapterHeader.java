/*
 * Builds the header rows shown above the store list. In "store" mode it shows two rows, a strip of
 * hot apps and a strip of recently played apps; any other mode shows only the hot strip. Each
 * strip is its own StoreAdapterHot in a horizontal RecyclerView. getItemViewType maps position 0
 * to the hots row and 1 to the logs row, and onBindViewHolder dispatches on the same positions.
 * Every holder reads the shared storeData field, which updateRecycler swaps before rebinding all
 * rows.
 */
package com.telsalia.bull.activity.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;

public class StoreAdapterHeader extends RecyclerView.Adapter {

    /**
     * These view types double as row positions, because onBindViewHolder compares the position
     * against them directly; hots must stay at 0 and logs at 1.
     */
    private final static int ITEM_HOTS=0;
    private final static int ITEM_LOGS=1;
    private final static int ITEM_LIST=2;

    private Context mContext;
    private StoreData storeData;
    private String mode;

    /**
     * A mode of "store" selects both rows and the "大家在玩" title. Any other value, including null,
     * gives a single hot-search row.
     */
    StoreAdapterHeader(Context mContext, StoreData storeData, String mode){
        this.mContext = mContext;
        this.storeData = storeData;
        this.mode = mode;
    }

    /**
     * A null argument is ignored, so the previous data stays on screen. A non-null value replaces
     * the data and rebinds every row.
     */
    public void updateRecycler(StoreData storeData){
        if(storeData != null){
            this.storeData = storeData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The null check runs first so a null mode cannot throw. For example, mode "store" gives 2
        // rows (hots, logs) and any other mode gives 1 row (hots).
        if(mode != null && mode.equals("store")){
            return 2;
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is inflated with a null parent, so the root layout params from the XML are not
        // applied.
        if(viewType == ITEM_HOTS){
            return new HotsViewHolder(View.inflate(mContext, R.layout.recycler_store_hots, null));
        }else if(viewType == ITEM_LOGS){
            return new LogsViewHolder(View.inflate(mContext, R.layout.recycler_store_logs, null));
        }else{
            return new ListViewHolder(View.inflate(mContext, R.layout.recycler_store_list, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is chosen by position, not by view type; it matches only because
        // getItemViewType maps positions 0 and 1 to these same values.
        if(position == ITEM_HOTS){
            ((HotsViewHolder) holder).setData();
        }else if(position == ITEM_LOGS){
            ((LogsViewHolder) holder).setData();
        }else{
            ((ListViewHolder) holder).setData(position - 2);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return ITEM_HOTS;
        }else if(position == 1){
            return ITEM_LOGS;
        }else{
            return ITEM_LIST;
        }
    }

    /**
     * Shows the hot-app strip; its title and bottom padding depend on mode.
     */
    private class HotsViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView hotRecycler;

        private LinearLayout item, titleBox;
        private TextView title;

        private HotsViewHolder(View view) {
            super(view);
            item = (LinearLayout) view.findViewById(R.id.item);
            titleBox = (LinearLayout) view.findViewById(R.id.titleBox);
            title = (TextView) view.findViewById(R.id.title);
            hotRecycler = (RecyclerView) view.findViewById(R.id.hotRecycler);
        }

        private void setData() {
            if(mode != null && mode.equals("store")){
                title.setText("大家在玩");
            }else{
                title.setText("热搜应用");
                // The extra 13dp bottom padding is applied only outside "store" mode, where no
                // logs row follows this one.
                item.setPadding(0,0,0,Function.dpToPx(mContext,13));
            }

            // The title and the strip are hidden together when hots are null or empty, so no bare
            // heading is left on screen.
            if(storeData != null && storeData.getHots() != null && !storeData.getHots().isEmpty()){
                // A fresh layout manager and adapter are set on every bind, so the strip always
                // reflects the current storeData after updateRecycler.
                hotRecycler.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
                hotRecycler.setAdapter(new StoreAdapterHot(mContext, storeData.getHots()));
                titleBox.setVisibility(View.VISIBLE);
                hotRecycler.setVisibility(View.VISIBLE);
            }else{
                titleBox.setVisibility(View.GONE);
                hotRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the recently played strip, reusing StoreAdapterHot for the log entries; the whole row
     * is hidden when logs are null or empty.
     */
    private class LogsViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView logRecycler;
        private LinearLayout titleBox;
        private TextView title;

        private LogsViewHolder(View view) {
            super(view);
            titleBox = (LinearLayout) view.findViewById(R.id.titleBox);
            title = (TextView) view.findViewById(R.id.title);
            logRecycler = (RecyclerView) view.findViewById(R.id.logRecycler);
        }

        private void setData() {
            title.setText("我最近玩");
            if(storeData != null && storeData.getLogs() != null && !storeData.getLogs().isEmpty()){
                logRecycler.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
                logRecycler.setAdapter(new StoreAdapterHot(mContext, storeData.getLogs()));
                titleBox.setVisibility(View.VISIBLE);
                logRecycler.setVisibility(View.VISIBLE);
            }else{
                titleBox.setVisibility(View.GONE);
                logRecycler.setVisibility(View.GONE);
            }
        }
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name, text;

        private ListViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            text = (TextView) view.findViewById(R.id.text);
        }

        /**
         * Only a null list is guarded; the position must lie within the list, or get throws.
         */
        private void setData(int position) {
            if(storeData != null && storeData.getList() != null){
                Picasso.with(mContext)
                        .load(storeData.getList().get(position).getIcon())
                        .placeholder(R.drawable.empty_avatar)
                        .into(icon);
                name.setText(storeData.getList().get(position).getName());
                text.setText(storeData.getList().get(position).getClassify());
            }
        }
    }
}
