/*
 * Renders follow records in one of two modes, fixed at construction: "fans" or "follow". In
 * getView the mode picks which uid field is shown and used for the avatar, the is_mutual flag
 * picks the button label, and the button is wired to followAction. followAction needs a logged-in
 * member and posts to a follow or cancel-follow endpoint. On a 200 response it changes the held
 * list in place, toggling is_mutual in fans mode and removing the row otherwise, then redraws.
 */
package com.telsalia.bull.activity.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowAdapter extends BaseAdapter {

    private final Context mContext;
    private final String mode;
    /**
     * The list is held by reference, not copied, so the toggles and removals made below are also
     * seen by the fragment that passed the list in.
     */
    private List<? extends FollowData.DataBean> followData = new ArrayList<>();

    public FollowAdapter(Context context, List<? extends FollowData.DataBean> dataList, String mode) {
        mContext = context;
        this.mode = mode;
        // A null list keeps the empty default, so getCount returns 0.
        if (dataList != null) followData = dataList;
    }

    /**
     * A non-null list replaces the held one by reference. Null clears the list currently held,
     * which also empties it for any other holder of that same object.
     */
    public void updateAdapter(List<? extends FollowData.DataBean> dataList) {
        if (dataList != null) {
            followData = dataList;
        } else {
            followData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return followData.size();
    }

    @Override
    public Object getItem(int position) {
        // Every row returns null here and 0 from getItemId, and getView reads rows directly from
        // followData by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Built once per inflated row, so recycled views skip the findViewById calls. taskTitle shows
     * the uid, taskTime the follow time and taskType the action button, while taskClass and
     * taskReward are hidden in both modes.
     */
    private static class ViewHolder {
        private RoundedImageView userAvatar;
        private TextView taskTitle;
        private TextView taskTime;
        private TextView taskClass;
        private TextView taskType;
        private TextView taskReward;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_follow, null);
            holder = new ViewHolder();
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.taskClass = convertView.findViewById(R.id.taskClass);
            holder.taskReward = convertView.findViewById(R.id.taskReward);
            holder.taskTitle = convertView.findViewById(R.id.taskTitle);
            holder.taskTime = convertView.findViewById(R.id.taskTime);
            holder.taskType = convertView.findViewById(R.id.taskType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // In fans mode the other user is getFans_uid, and in follow mode it is getUid. Any other
        // mode skips both branches, so only the time text and the click listener are set.
        switch (mode) {
            case "fans":
                holder.taskReward.setVisibility(View.GONE);
                holder.taskClass.setVisibility(View.GONE);
                holder.taskTitle.setText("UID: " + followData.get(position).getFans_uid());
                // Only an is_mutual of "1" shows the mutual label. Null or any other value shows
                // the follow-back label.
                if (followData.get(position).getIs_mutual() != null && followData.get(position).getIs_mutual().equals("1")) {
                    holder.taskType.setText("相互关注");
                } else {
                    holder.taskType.setText("关注TA");
                }
                // The avatar URL is the uid appended to a fixed endpoint, and the placeholder is
                // shown until the image loads.
                Picasso.with(mContext).load("http://task.sample-app.example/member/common/getFace&uid=" + followData.get(position).getFans_uid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
                break;
            case "follow":
                holder.taskReward.setVisibility(View.GONE);
                holder.taskClass.setVisibility(View.GONE);
                holder.taskTitle.setText("UID: " + followData.get(position).getUid());
                // In follow mode a non-mutual row offers cancel-follow instead of follow-back.
                if (followData.get(position).getIs_mutual() != null && followData.get(position).getIs_mutual().equals("1")) {
                    String textContent = "相互关注";
                    holder.taskType.setText(textContent);
                } else {
                    holder.taskType.setText("取消关注");
                }
                Picasso.with(mContext).load("http://task.sample-app.example/member/common/getFace&uid=" + followData.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
                break;
        }

        holder.taskTime.setText("关注时间: " + followData.get(position).getCreate_time());

        // Every bind sets a fresh listener, so a recycled view always acts on the position it was
        // last bound to.
        holder.taskType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followAction(position);
            }
        });
        return convertView;
    }

    /**
     * 关注/取消关注操作
     */
    private void followAction(final int position) {
        // With no member or no token, the user is sent to login and no request is made.
        MemberData.MemberBean memberBean = Function.getMemberData(mContext);
        if (memberBean == null || memberBean.getToken() == null) {
            Jump.login(mContext);
            return;
        }
        /*
         * 粉丝列表：关注对方（切换相互关注状态）
         * 关注列表：取消关注
         */
        Map<String, String> params = new HashMap<>();
        String urlAction;
        // A null mode or any mode other than "fans" takes the cancel-follow path.
        if (mode != null && mode.equals("fans")) {
            params.put("uid", followData.get(position).getFans_uid());
            urlAction = "http://task.sample-app.example/member/user/follow";
        } else {
            params.put("uid", followData.get(position).getUid());
            urlAction = "http://task.sample-app.example/member/user/cancelFollow";
        }
        NetUtils.post(urlAction, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errCode) {
                NetError.showError(mContext, errCode);
            }

            @Override
            public void onSuccess(String result) {
                MsgResult msgData = JSON.parseObject(result, MsgResult.class);
                // Only code 200 counts as success. Any other code shows the server message and
                // leaves the list untouched.
                if (msgData.getCode() == 200) {
                    Dialog.toast(mContext, msgData.getMsg());
                    if (mode != null && mode.equals("fans")) {
                        // A "1" becomes "2" and anything else, including null, becomes "1". For
                        // example, "2" is tapped, the request succeeds, and it becomes "1", so the
                        // next bind shows the mutual label.
                        if ("1".equals(followData.get(position).getIs_mutual())) {
                            followData.get(position).setIs_mutual("2");
                        } else {
                            followData.get(position).setIs_mutual("1");
                        }
                    } else {
                        // Later rows shift down by one. Because the list is shared, the fragment's
                        // list used for item clicks loses the row too.
                        followData.remove(position);
                    }
                    notifyDataSetChanged();
                } else {
                    NetError.showError(mContext, msgData.getCode(), msgData.getMsg());
                }
            }
        });
    }
}
