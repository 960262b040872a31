/*
 * Lays out AppActivity's detail list: row 0 is the app header, row 1 the similar-apps strip with
 * the reward box, and each later row one day of the install and sign-in rewards. All rows read one
 * StoreData, which updateRecycler swaps in before redrawing. Reward rows cast the context to
 * AppActivity to call signAction, so the adapter must be built with an AppActivity.
 */
package com.telsalia.bull.activity.store;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;

public class AppAdapter extends RecyclerView.Adapter {

    private static final int ITEM_HEADER = 0;
    private static final int ITEM_HOTS = 1;
    private static final int ITEM_REWARD = 2;
    private static final int ITEM_COMMENT = 3;

    private Context mContext;
    private StoreData appData;

    AppAdapter(Context mContext, StoreData appData) {
        this.mContext = mContext;
        this.appData = appData;
    }

    /**
     * A null reply is ignored, so the list keeps showing the last data.
     */
    public void updateRecycler(StoreData appData) {
        if (appData != null) {
            this.appData = appData;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Reward rows appear only when the app entry exists and its num is not "0", and their
        // count is the app entry's signTimes. For example, signTimes "3" gives 5 rows: header,
        // hots and days 1 to 3. The app entry's signTimes sets how many rows exist, while the
        // log's signTimes, read in RewardViewHolder, sets how many are marked claimed.
        int signRewardCount = 0;
        if (this.appData != null) {
            if (!(this.appData.getApp() == null || this.appData.getApp().getNum().equals("0"))) {
                signRewardCount = Integer.valueOf(appData.getApp().getSignTimes());
            }
            return signRewardCount + 2;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_HEADER) {
            View header = View.inflate(mContext, R.layout.item_app_header, null);
            return new AppAdapter.HeaderViewHolder(header);
        } else if (viewType == ITEM_HOTS) {
            View hotsView = View.inflate(mContext, R.layout.recycler_store_hots, null);
            return new AppAdapter.HotViewHolder(hotsView);
        } else if (viewType == ITEM_REWARD) {
            View rewardView = View.inflate(mContext, R.layout.item_app_reward, null);
            return new AppAdapter.RewardViewHolder(rewardView);
        } else {
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Positions follow getItemViewType, so each cast matches the holder created for that type;
        // reward rows get a 0-based day index.
        if (position == 0) {
            ((AppAdapter.HeaderViewHolder) holder).setData();
        } else if (position == 1) {
            ((AppAdapter.HotViewHolder) holder).setData();
        } else {
            ((AppAdapter.RewardViewHolder) holder).setData(position - 2);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_HEADER;
        } else if (position == 1) {
            return ITEM_HOTS;
        } else {
            return ITEM_REWARD;
        }

    }


    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private TextView text;
        private TextView times;
        private TextView money;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            text = itemView.findViewById(R.id.text);
            times = itemView.findViewById(R.id.times);
            money = itemView.findViewById(R.id.money);
        }

        /**
         * Does nothing while the app entry is missing. The description uses the app text rendered
         * as HTML and falls back to the category when the text is empty. The amount label shows
         * only when money parses to a value above 0.
         */
        private void setData() {
            if (appData.getApp() != null) {

                Picasso.with(mContext).load(appData.getApp().getIcon()).placeholder(R.drawable.empty_avatar).into(icon);
                name.setText(appData.getApp().getName());
                times.setText("5.0分    " + appData.getApp().getDownTimes() + "次下载");

                if (appData.getApp().getText() != null && !appData.getApp().getText().isEmpty()) {
                    text.setText(Html.fromHtml(appData.getApp().getText()));
                } else {
                    text.setText(appData.getApp().getClassify());
                }

                if (appData.getApp().getMoney() != null && Float.valueOf(appData.getApp().getMoney()) > 0) {
                    money.setVisibility(View.VISIBLE);
                    money.setText(appData.getApp().getMoney() + "元");
                } else {
                    money.setVisibility(View.GONE);
                }

            }
        }
    }


    private class HotViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout item, titleBox, rewardBox;
        private TextView title;
        private RecyclerView hotRecycler;

        private HotViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            titleBox = itemView.findViewById(R.id.titleBox);
            rewardBox = itemView.findViewById(R.id.rewardBox);
            title = itemView.findViewById(R.id.title);

            hotRecycler = itemView.findViewById(R.id.hotRecycler);
        }

        /**
         * Rebuilds the horizontal recommendations list on every bind and hides its title and list
         * when there are no hots. The reward box is hidden under the same num "0" rule that
         * getItemCount uses to drop the reward rows.
         */
        private void setData() {
            item.setBackgroundColor(Color.parseColor("#ffffff"));
            title.setText("相似推荐");

            if (appData.getHots() == null || appData.getHots().isEmpty()) {
                titleBox.setVisibility(View.GONE);
                hotRecycler.setVisibility(View.GONE);
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                hotRecycler.setLayoutManager(layoutManager);
                StoreAdapterHot storeAdapterHot = new StoreAdapterHot(mContext, appData.getHots());
                hotRecycler.setAdapter(storeAdapterHot);
                titleBox.setVisibility(View.VISIBLE);
                hotRecycler.setVisibility(View.VISIBLE);
            }

            if (appData.getApp() == null || appData.getApp().getNum() == null || appData.getApp().getNum().equals("0")) {
                rewardBox.setVisibility(View.GONE);
            } else {
                rewardBox.setVisibility(View.VISIBLE);
            }

        }
    }

    private class RewardViewHolder extends RecyclerView.ViewHolder {

        private TextView step, title, reward, statusText;
        private ImageView statusIcon;
        /**
         * Label text taken from the layout, kept so a recycled row whose label was changed to the
         * claiming text gets it back.
         */
        private CharSequence defaultStatus;

        private RewardViewHolder(View itemView) {
            super(itemView);
            step = itemView.findViewById(R.id.step);
            title = itemView.findViewById(R.id.title);
            reward = itemView.findViewById(R.id.reward);
            statusText = itemView.findViewById(R.id.statusText);
            statusIcon = itemView.findViewById(R.id.statusIcon);
            defaultStatus = statusText.getText();

        }

        /**
         * Index 0 is the install reward, priced from the app entry; later indexes are sign-in days
         * with a fixed 0.10 reward. Rows below the log's signTimes show the done icon instead of
         * the button, so signTimes 2 marks days 1 and 2 and leaves day 3 clickable.
         */
        private void setData(final int position) {
            if (appData.getApp() != null) {

                step.setText(String.valueOf(position + 1));

                if (position == 0) {
                    title.setText("第" + (position + 1) + "天 安装奖励");
                    reward.setText("+ " + appData.getApp().getReward() + "元");
                } else {
                    title.setText("第" + (position + 1) + "天 签到奖励");
                    reward.setText("+ 0.10元");
                }

                int alreadySignTime = 0;
                if (appData.getLog() != null) {
                    alreadySignTime = Integer.valueOf(appData.getLog().getSignTimes());
                }
                Log.d("tag", "setData: alreadySignTime=" + alreadySignTime);
                if (position < alreadySignTime) {
                    statusText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText(defaultStatus);
                    statusText.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.GONE);
                }

                // A tap shows the claiming label and asks AppActivity to sign day position + 1;
                // the label stays until the row is bound again.
                statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        statusText.setText("领取中");
                        ((AppActivity) mContext).signAction(String.valueOf(position + 1));
                    }
                });

            }
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name, text;

        private CommentViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            text = itemView.findViewById(R.id.text);

        }

        private void setData(final int position) {

        }
    }
}
