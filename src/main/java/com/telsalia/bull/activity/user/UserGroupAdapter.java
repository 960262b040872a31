/*
 * Binds the group list of a UserGroupData to item_group rows and reuses row views through a
 * ViewHolder kept in each view's tag. Each row shows the group title, a credit threshold, a
 * description and an icon chosen by group id. It is styled as locked or reached by comparing the
 * user's group id with the row's id. The button on every row opens TaskListActivity.
 */
package com.telsalia.bull.activity.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.data.UserGroupData;

import java.util.ArrayList;
import java.util.List;

public class UserGroupAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 when the adapter is built with null data.
     */
    private List<UserGroupData.GroupEntity> groupData = new ArrayList<>();
    private int myGroup;
    private int isVip;

    /**
     * With null data, myGroup and isVip stay at 0.
     */
    public UserGroupAdapter(Context context, UserGroupData data) {
        this.mContext = context;
        if (data != null) {
            groupData = data.getGroup();
            myGroup = data.getMyGroup();
            isVip = data.getIsVip();
        }
    }

    @Override
    public int getCount() {
        return groupData.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from groupData in getView, so getItem and getItemId return
        // placeholders for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new row and caches the holder in the tag,
        // so recycled rows skip findViewById.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_group, null);
            holder = new ViewHolder();
            holder.groupBackground = (LinearLayout)convertView.findViewById(R.id.groupBackground);
            holder.groupIcon = (ImageView)convertView.findViewById(R.id.groupIcon);
            holder.groupTitle = (TextView)convertView.findViewById(R.id.groupTitle);
            holder.groupCredit = (TextView)convertView.findViewById(R.id.groupCredit);
            holder.groupDesc = (TextView)convertView.findViewById(R.id.groupDesc);
            holder.groupUp = (TextView)convertView.findViewById(R.id.groupUp);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.groupTitle.setText(groupData.get(position).getGrouptitle());
        // By default this shows the row's lower credit bound with ">"; group 9 replaces it with
        // its upper bound and "<".
        holder.groupCredit.setText("（信誉 > " + groupData.get(position).getCreditshigher() + "）");
        holder.groupDesc.setText(groupData.get(position).getDesc());
        // Ids 9 to 15 each map to a matching icon. Any other id sets no icon, so a recycled row
        // keeps the icon it had before.
        switch (groupData.get(position).getGroupid()){
            case 9:
                holder.groupIcon.setImageResource(R.drawable.group_icon9);
                holder.groupCredit.setText("（信誉 < " + groupData.get(position).getCreditslower() + "）");
                break;
            case 10:
                holder.groupIcon.setImageResource(R.drawable.group_icon10);
                break;
            case 11:
                holder.groupIcon.setImageResource(R.drawable.group_icon11);
                break;
            case 12:
                holder.groupIcon.setImageResource(R.drawable.group_icon12);
                break;
            case 13:
                holder.groupIcon.setImageResource(R.drawable.group_icon13);
                break;
            case 14:
                holder.groupIcon.setImageResource(R.drawable.group_icon14);
                break;
            case 15:
                holder.groupIcon.setImageResource(R.drawable.group_icon15);
                break;
        }
        // A row whose id is above the user's is drawn as locked with the upgrade label, unless
        // myGroup is 1. For example, with myGroup 11, row 13 is locked and row 10 is reached,
        // while with myGroup 1 every row is reached.
        if(myGroup < groupData.get(position).getGroupid() && myGroup != 1){
            holder.groupBackground.setBackgroundResource(R.drawable.background_group_no);
            holder.groupUp.setText("提升等级");
        }else{
            holder.groupBackground.setBackgroundResource(R.drawable.background_group);
            holder.groupUp.setText("开始赚钱");
        }
        // A new listener is attached on every bind, and every row opens the same task list
        // regardless of position.
        holder.groupUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TaskListActivity.class);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the child views of one row so that getView can rebind a recycled row without searching
     * it again.
     */
    public class ViewHolder{
        private LinearLayout groupBackground;
        private ImageView groupIcon;
        private TextView groupTitle;
        private TextView groupCredit;
        private TextView groupDesc;
        private TextView groupUp;
    }
}
