/*
 * Shows a list of new-user tasks as numbered rows, each with a title, a reward line and a status
 * button. The adapter holds a list reference that the constructor or updateAdapter sets, and
 * getView reads rows from it by position. Recycled row views keep their child views in a
 * ViewHolder stored in the view's tag. Because recycled rows keep the previous row's state,
 * getView resets every styled property on every call. The button's look depends on two things: the
 * shared Platform.bull value and each row's user_task_status.
 */
package com.telsalia.bull.activity.user;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.union.Platform;

import java.util.ArrayList;
import java.util.List;

public class UserNewAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount returns 0 when the constructor is given null.
     */
    private List<UserNewData.DataBean> newTaskData = new ArrayList<>();
    private final Context mContext;

    public UserNewAdapter(Context mContext, List<UserNewData.DataBean> newTaskData) {
        this.mContext = mContext;
        if (newTaskData != null) this.newTaskData = newTaskData;
    }

    /**
     * A non-null list replaces the held reference without copying it, so later changes to the
     * caller's list show up after the next redraw. Null clears the held list in place, and that
     * list may be the caller's own list from the constructor.
     */
    public void updateAdapter(List<UserNewData.DataBean> newData) {
        if (newData != null)
            this.newTaskData = newData;
        else
            this.newTaskData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // getView reads rows straight from newTaskData, not through getItem, which always returns
        // null.
        return newTaskData.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // When the view is inflated it builds a new holder and stores it as the tag; when the view
        // is recycled it reuses that tag, so every recycled view must have come from this adapter.
        ViewHolder holder = null;
        if (view == null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_new_task, null);
            holder = new ViewHolder();
            holder.step = view.findViewById(R.id.step);
            holder.stepNumber = view.findViewById(R.id.stepNumber);
            holder.title = view.findViewById(R.id.title);
            holder.remark = view.findViewById(R.id.remark);
            holder.btn = view.findViewById(R.id.btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Positions are zero-based, so position 2 shows "3" and gets the step3 image.
        holder.stepNumber.setText(String.valueOf(i + 1));
        // Only the first five positions have step images; from position 5 on the image is cleared
        // so a recycled row does not keep another row's picture.
        switch (i) {
            case 0:
                holder.step.setImageResource(R.drawable.step1);
                break;
            case 1:
                holder.step.setImageResource(R.drawable.step2);
                break;
            case 2:
                holder.step.setImageResource(R.drawable.step3);
                break;
            case 3:
                holder.step.setImageResource(R.drawable.step4);
                break;
            case 4:
                holder.step.setImageResource(R.drawable.step5);
                break;
            default:
                holder.step.setImageDrawable(null);
                break;
        }
        holder.title.setText(newTaskData.get(i).getTitle());
        // Builds an HTML string for Tools.htmlText: a reward_num of 50 with unit U becomes the
        // prefix, then a bold coloured "+50", then U.
        holder.remark.setText(Tools.htmlText("奖励 <font color='#fc7946'><b> +"
                + newTaskData.get(i).getReward_num() + "</b></font> " + newTaskData.get(i).getReward_unit()));

        // Each branch first sets the default "go complete" style and then overrides it for status
        // "2" (completed, grey) or "3" (to claim). Any other status keeps the default. The two
        // branches also choose whether the step image or the number is visible.
        if ("niubang".equals(Platform.bull.getValue())) {
            holder.stepNumber.setVisibility(View.VISIBLE);
            holder.step.setVisibility(View.GONE);
            holder.btn.setBackgroundResource(R.drawable.app_style_button_blue);
            holder.btn.setTextColor(Color.parseColor("#ffffff"));
            holder.btn.setText("去完成");
            if (newTaskData.get(i).getUser_task_status().equals("2")) {
                holder.btn.setBackgroundResource(R.drawable.border_gray1_radius20);
                holder.btn.setTextColor(Color.parseColor("#a2a2a2"));
                holder.btn.setText("已完成");
            } else if (newTaskData.get(i).getUser_task_status().equals("3")) {
                holder.btn.setBackgroundResource(R.drawable.app_style_border);
                holder.btn.setTextColor(ContextCompat.getColor(mContext, R.color.appStyleColor));
                holder.btn.setText("待领取");
            }
        } else {
            holder.stepNumber.setVisibility(View.GONE);
            holder.step.setVisibility(View.VISIBLE);
            holder.btn.setBackgroundResource(R.drawable.app_style_button_yellow);
            holder.btn.setTextColor(Color.parseColor("#ffffff"));
            holder.btn.setText("去完成");
            if (newTaskData.get(i).getUser_task_status().equals("2")) {
                holder.btn.setBackgroundResource(R.drawable.border_gray1_radius20);
                holder.btn.setTextColor(Color.parseColor("#a2a2a2"));
                holder.btn.setText("已完成");
            } else if (newTaskData.get(i).getUser_task_status().equals("3")) {
                holder.btn.setBackgroundResource(R.drawable.app_style_border_yellow);
                holder.btn.setTextColor(ContextCompat.getColor(mContext, R.color.yellowColor));
                holder.btn.setText("待领取");
            }
        }

        return view;
    }

    /**
     * Holds the row's child views so findViewById runs only once per inflated view.
     */
    private static class ViewHolder {
        private ImageView step;
        private TextView stepNumber;
        private TextView title;
        private TextView remark;
        private TextView btn;
    }

}
