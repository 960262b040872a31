/*
 * Binds a list of red-packet records to list rows. Each row shows the sender's UID and avatar, the
 * packet title or a fallback blessing, the total amount, a style chosen by status and a tip chosen
 * by the packet's condition. PacketFragment owns the list and pushes new contents through
 * updateAdapter, which triggers a redraw. Rows are recycled through a ViewHolder stored as the
 * view's tag.
 */
package com.telsalia.bull.activity.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Jump;

import java.util.ArrayList;
import java.util.List;

public class PacketAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts as an empty list so getCount works before any data arrives. A non-null list replaces
     * it by reference and is not copied.
     */
    private List<PacketListData.DataBean> packetData = new ArrayList<>();

    public PacketAdapter(Context mContext, List<PacketListData.DataBean> list) {
        this.mContext = mContext;
        if (list != null) {
            packetData = list;
        }
    }

    /**
     * A null list clears the currently held list in place; because the reference is shared, the
     * list the caller last passed in is emptied as well.
     */
    public void updateAdapter(List<PacketListData.DataBean> list) {
        if (list != null) {
            packetData = list;
        } else {
            packetData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packetData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a fresh row. Recycled rows reuse the
        // holder saved in the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_packet, null);
            viewHolder = new ViewHolder();

            viewHolder.packageBackground = convertView.findViewById(R.id.packageBackground);
            viewHolder.packageTriangle = convertView.findViewById(R.id.packageTriangle);
            viewHolder.userAvatar = convertView.findViewById(R.id.userAvatar);
            viewHolder.packageIcon = convertView.findViewById(R.id.packageIcon);
            viewHolder.username = convertView.findViewById(R.id.username);
            viewHolder.packageText = convertView.findViewById(R.id.packageText);
            viewHolder.packageStatus = convertView.findViewById(R.id.packageStatus);
            viewHolder.packageTips = convertView.findViewById(R.id.packageTips);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.username.setText("(UID:" + packetData.get(position).getHair_uid() + ")");
        Picasso.with(mContext).load("http://app.example/member/common/getFace&uid=" + packetData.get(position).getHair_uid())
                .placeholder(R.drawable.empty_avatar)  //占位符图片
                .into(viewHolder.userAvatar);
        // The listener is replaced on every bind, so a recycled row opens the shop of the record
        // it currently shows, not the one it was first built for.
        viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.shop(mContext, packetData.get(position).getHair_uid(), null);
            }
        });
        // An empty title falls back to a fixed blessing text.
        if (packetData.get(position).getTitle().isEmpty()) {
            viewHolder.packageText.setText("恭喜发财，大吉大利");
        } else {
            viewHolder.packageText.setText(packetData.get(position).getTitle());
        }
        viewHolder.packageStatus.setText("¥ " + packetData.get(position).getTotal_money() + " 元");
        // Status "1" gets the closed-packet icon and the bright background; any other status value
        // gets the opened icon and the light styling.
        if (packetData.get(position).getStatus().equals("1")) {
            viewHolder.packageIcon.setImageResource(R.drawable.package_close);
            viewHolder.packageTriangle.setImageResource(R.drawable.left_triangle);
            viewHolder.packageBackground.setBackgroundResource(R.drawable.yellow_radius_top5);
        } else {
            viewHolder.packageIcon.setImageResource(R.drawable.package_open);
            viewHolder.packageTriangle.setImageResource(R.drawable.left_triangle_light);
            viewHolder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
        }
        // Maps the condition codes "task", "share" and "GM" to a tip prefixed with the app name;
        // other codes set no tip here.
        switch (packetData.get(position).getRed_condition()) {
            case "task":
                viewHolder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 悬赏红包");
                break;
            case "share":
                viewHolder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 分享红包");
                break;
            case "GM":
                viewHolder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 广告红包");
                break;
        }

        return convertView;
    }

    /**
     * Caches the row's child views so each bind only has to set values.
     */
    private static class ViewHolder {
        private LinearLayout packageBackground;
        private ImageView packageTriangle;
        private ImageView userAvatar;
        private ImageView packageIcon;
        private TextView username;
        private TextView packageText;
        private TextView packageStatus;
        private TextView packageTips;
    }

}
