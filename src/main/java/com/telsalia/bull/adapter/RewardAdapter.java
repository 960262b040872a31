/*
 * List adapter over a list whose element type is left open, held by reference. A non-null list
 * from the constructor or from updateAdapter replaces it, and getCount reports its size. getView
 * builds a row from the reward item layout, or reuses a recycled one, and caches its avatar, name,
 * reward and time views in a ViewHolder kept as the row's tag.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.DetailData;

import java.util.ArrayList;
import java.util.List;

public class RewardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The wildcard type accepts a list of any element type. Only its size is used, through
     * getCount.
     */
    private List<?> creditsLogs = new ArrayList<>();

    public RewardAdapter(Context context, List<?> logs) {
        mContext = context;
        if (logs != null) {
            creditsLogs = logs;
        }
    }

    /**
     * Null is ignored without a refresh, so the old rows stay.
     */
    public void updateAdapter(List<?> logs) {
        if (logs != null) {
            creditsLogs = logs;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return creditsLogs.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * ViewHolder优化,简化通用适配器对象
     */
    public class ViewHolder {
        private ImageView userAvatar;
        private TextView userName;
        private TextView mineReward;
        private TextView rewardTime;
    }

    private String dataStr;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_reward, null);
            viewHolder = new ViewHolder();
            viewHolder.userAvatar = convertView.findViewById(R.id.userAvatar);
            viewHolder.userName = convertView.findViewById(R.id.userName);
            viewHolder.mineReward = convertView.findViewById(R.id.mimeReward);
            viewHolder.rewardTime = convertView.findViewById(R.id.rewardTime);
            // The else branch reads this tag back when the list hands over a recycled row.
            convertView.setTag((viewHolder));
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }


}
