/*
 * Turns the packet entries of a PackageData into list rows. Each row shows the poster's avatar,
 * loaded with Picasso from the entry's uid, and tapping the avatar opens UserShopActivity for that
 * uid. The rest of the row depends on chainMode and isOpen, which are copied from PackageData in
 * the constructor and in updateAdapter. With chainMode "1" a row shows a fixed greeting and a
 * claim status; any other value shows name with uid, slogan, amount and a label picked by mode.
 */
package com.telsalia.bull.activity.packet;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.shop.UserShopActivity;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {

    private Context mContext;
    private List<PackageData.ListBean> packageList = new ArrayList<>();
    /**
     * Stays null until a non-null PackageData is passed in, and getView calls equals on it, so
     * rows may only be drawn after that.
     */
    private String chainMode;
    private String isOpen;

    /**
     * The rows come from packageData.getList(); the data argument only decides whether that
     * replacement happens. When data is null the list stays empty, so getCount is 0.
     */
    public PackageAdapter(Context context, PackageData packageData, List<PackageData.ListBean> data) {
        this.mContext = context;
        if (data != null) packageList = packageData.getList();
        if (packageData != null) {
            this.chainMode = packageData.getChainMode();
            this.isOpen = packageData.getIsOpen();
        }
    }

    /**
     * Follows the same rules as the constructor, but keeps the previous list and flags for any
     * argument that is null. It then asks the ListView to redraw.
     */
    public void updateAdapter(PackageData packageData, List<PackageData.ListBean> data) {
        if (data != null) packageList = packageData.getList();
        if (packageData != null) {
            this.chainMode = packageData.getChainMode();
            this.isOpen = packageData.getIsOpen();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    /**
     * getView reads packageList directly by position, so no item object or id is exposed here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row; the holder travels
     * in the row's tag.
     */
    private class ViewHolder {
        private TextView username;
        private TextView packageText;
        private TextView packageStatus;
        private TextView packageTips;
        private ImageView userAvatar;
        private ImageView packageIcon;
        private ImageView packageTriangle;
        private LinearLayout packageBackground;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // A new row is inflated and tagged with its holder, while a recycled row gets its holder
        // back from the tag. Both display branches below set every holder view, so no state leaks
        // from the row's previous use.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_package, null);
            holder = new ViewHolder();
            holder.packageBackground = view.findViewById(R.id.packageBackground);
            holder.packageTriangle = view.findViewById(R.id.packageTriangle);
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.packageIcon = view.findViewById(R.id.packageIcon);
            holder.username = view.findViewById(R.id.username);
            holder.packageText = view.findViewById(R.id.packageText);
            holder.packageStatus = view.findViewById(R.id.packageStatus);
            holder.packageTips = view.findViewById(R.id.packageTips);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        Picasso.with(mContext).load("http://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + packageList.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
        // The listener is replaced on every bind and reads packageList at click time. If the list
        // is swapped before the click, it reads the new list at the same position.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", packageList.get(position).getUid());
                mContext.startActivity(intent);
            }
        });
        // Only the exact string "1" takes this branch; any other chainMode value uses the detailed
        // layout below.
        if (chainMode.equals("1")) {
            holder.username.setText(packageList.get(position).getUsername());
            holder.packageText.setText("恭喜发财，大吉大利");
            // A row looks claimable only when bonus is 1 and isOpen is "0". For example, bonus 1
            // with isOpen "1" is drawn in the claimed style.
            if (packageList.get(position).getBonus() == 1 && isOpen.equals("0")) {
                holder.packageStatus.setText("领取红包");
                holder.packageIcon.setImageResource(R.drawable.package_close);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle);
                holder.packageBackground.setBackgroundResource(R.drawable.yellow_radius_top3);
            } else {
                holder.packageStatus.setText("红包已领取");
                holder.packageIcon.setImageResource(R.drawable.package_open);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle_light);
                holder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
            }
            holder.packageTips.setText(mContext.getResources().getString(R.string.app_name)+"红包");
        }else {
            // Shows the name followed by the uid in parentheses, for example "name(123)".
            holder.username.setText(packageList.get(position).getUsername() + "(" + packageList.get(position).getUid() + ")");

            // An empty slogan falls back to the default greeting. isEmpty needs the slogan to be
            // non-null.
            if (packageList.get(position).getSlogan().isEmpty()) {
                holder.packageText.setText("恭喜发财，大吉大利");
            } else {
                holder.packageText.setText(packageList.get(position).getSlogan());
            }
            holder.packageStatus.setText("¥ " + packageList.get(position).getMoney() + " 元");

            // In this mode only bonus picks the closed or opened look; isOpen is not read.
            if (packageList.get(position).getBonus() == 1) {
                holder.packageIcon.setImageResource(R.drawable.package_close);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle);
                holder.packageBackground.setBackgroundResource(R.drawable.yellow_radius_top3);
            } else {
                holder.packageIcon.setImageResource(R.drawable.package_open);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle_light);
                holder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
            }

            // "GM" and "share" get their own labels, and any other mode gets the reward label. A
            // switch on a String needs mode to be non-null.
            switch (packageList.get(position).getMode()){
                case "GM":
                    holder.packageTips.setText(mContext.getResources().getString(R.string.app_name)+" 广告红包");
                    break;
                case "share":
                    holder.packageTips.setText(mContext.getResources().getString(R.string.app_name)+" 分享红包");
                    break;
                default:
                    holder.packageTips.setText(mContext.getResources().getString(R.string.app_name)+" 悬赏红包");
                    break;
            }
        }
        return view;
    }

}
