/*
 * Renders each thread of a block as a list cell with author avatar and name, last-post time,
 * subject, view, reply and recommend counts, the newest reply's text and an optional reward price.
 * Taps on a cell call ForumDisplayActivity.onItemClickAction, so the adapter must be created with
 * that activity as its Context; avatar taps go to Jump.shop with the author id. The list is held
 * by reference and swapped through updateAdapter, which the activity also calls after appending to
 * that same list.
 */
package com.telsalia.bull.activity.forum;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.bean.ThreadListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * ForumDisplayAdapter 帖子列表.
 */
public class ForumDisplayAdapter extends BaseAdapter {
    private Context mContext;
    private List<ThreadListEntity> threadListData = new ArrayList<>();
    private String rewardUnit;//奖励货币
    private int cashRate;//奖励汇率

    public ForumDisplayAdapter(Context context, List<ThreadListEntity> data, String unit) {
        mContext = context;
        if (data != null) {
            threadListData = data;
            // The unit is stored only when data is non-null; with a null list rewardUnit stays
            // null.
            rewardUnit = unit;
        }
    }

    /**
     * A null list is ignored, so the current rows stay and no redraw happens.
     */
    public void updateAdapter(List<ThreadListEntity> list) {
        if (list != null) {
            threadListData = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() { return threadListData.size(); }

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_display, null);
            holder.item = convertView.findViewById(R.id.item);
            holder.avatar = convertView.findViewById(R.id.avatar);
            holder.username = convertView.findViewById(R.id.username);
            holder.price = convertView.findViewById(R.id.price);
            holder.date = convertView.findViewById(R.id.date);
            holder.title = convertView.findViewById(R.id.title);
            holder.text = convertView.findViewById(R.id.text);
            holder.views = convertView.findViewById(R.id.views);
            holder.replies = convertView.findViewById(R.id.replies);
            holder.recommend = convertView.findViewById(R.id.recommend);
            holder.adContainer = convertView.findViewById(R.id.adContainer);
            convertView.setTag(holder);
        } else { holder = (ViewHolder) convertView.getTag(); }

        //点击
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { ((ForumDisplayActivity) mContext).onItemClickAction(position); }
        });
        // Only the third row (position 2) shows the ad container; every other row hides it
        // explicitly because cells are recycled.
        if (position == 2) { holder.adContainer.setVisibility(View.VISIBLE); } else { holder.adContainer.setVisibility(View.GONE); }

        //头像用户
        Picasso.with(mContext)
                .load("http://www.forumapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + threadListData.get(position).getAuthorid())
                .placeholder(R.drawable.empty_avatar).into(holder.avatar);
        // The author id is read again by position when the tap happens, so the list at that moment
        // decides which shop opens.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { Jump.shop(mContext, threadListData.get(position).getAuthorid(), null);}
        });
        // An author name that Function.isNumeric accepts is passed through Function.getStarString
        // with 3 and 7 before display; any other name is shown unchanged.
        if (Function.isNumeric(threadListData.get(position).getAuthor())) {
            holder.username.setText(Function.getStarString(threadListData.get(position).getAuthor(), 3, 7));
        } else {
            holder.username.setText(threadListData.get(position).getAuthor());
        }

        //时间 标题 浏览 回复 推荐
        holder.date.setText(Html.fromHtml(threadListData.get(position).getLastpost()));
        holder.title.setText(threadListData.get(position).getSubject());
        holder.views.setText(threadListData.get(position).getViews());
        holder.replies.setText(threadListData.get(position).getReplies());
        holder.recommend.setText(threadListData.get(position).getRecommend());

        //回帖
        List<ThreadListEntity.ReplyBean> replyBeanList = threadListData.get(position).getReply();
        // Only the last entry of the reply list is shown, parsed as HTML; with no replies the text
        // line is hidden so a recycled cell does not keep an older reply.
        if (replyBeanList != null && replyBeanList.size() > 0) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(Html.fromHtml(replyBeanList.get(replyBeanList.size() - 1).getMessage()));
        } else { holder.text.setVisibility(View.GONE); }

        //悬赏
        float price = threadListData.get(position).getPrice();//价格
        // A price of exactly 0 hides the reward label.
        if (price == 0) { holder.price.setVisibility(View.GONE); } else {//悬赏
            holder.price.setVisibility(View.VISIBLE);
            // With a positive rate the absolute price is divided by it and printed to two decimals
            // between the ￥ and 元 marks, e.g. price -150 with rate 100 gives ￥1.50元; otherwise the
            // raw float is joined to rewardUnit, e.g. 20.0 followed by the unit.
            if (cashRate > 0) {
                Log.d("tag", "getView: " + cashRate);
                String priceStr = "￥" + String.format("%.2f", Math.abs(price) / cashRate) + "元";
                holder.price.setText(priceStr);
            } else {
                holder.price.setText(price + rewardUnit);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private LinearLayout item;
        private ImageView avatar;
        private TextView username;
        private TextView price;
        private TextView date;
        private TextView title;
        private TextView text;
        private TextView views;
        private TextView replies;
        private TextView recommend;
        private FrameLayout adContainer;
    }
}
