/*
 * Binds chat messages to list rows, placing a message on the left when its touid equals the
 * adapter's uid and on the right otherwise. getView reuses row views through ViewHolder, loads
 * avatars and pictures with Picasso, and resets the side not in use so a recycled row keeps
 * nothing from its last message. A message beginning with "source/" is treated as an image path on
 * the server and shown as a picture; any other message is rendered as HTML text. Tapping a picture
 * opens one shared full-screen popup that enlargeImage builds on first use.
 */
package com.telsalia.bull.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.bean.MsgListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表适配器
 */
public class MsgUserAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Compared with each message's touid to pick its side; updateAdapter can replace it.
     */
    private String uid;
    /**
     * Held by reference, not copied, so changes the caller makes to its list show after the next
     * notify; it starts empty so getCount is 0 before any data arrives.
     */
    private List<MsgListEntity> msgListData = new ArrayList<>();
    /**
     * Created on the first enlargement and then reused, together with popupView, for every later
     * picture.
     */
    private PopupWindow bigImageWindow;
    private View popupView;

    public MsgUserAdapter(Context mContext, List<MsgListEntity> msgListData, String uid) {
        this.mContext = mContext;
        // A null list keeps the empty default instead of storing null, so getCount cannot fail.
        if (msgListData != null) {
            this.msgListData = msgListData;
        }
        this.uid = uid;
    }

    public void updateAdapter(List<MsgListEntity> msgListData, String uid) {
        // A null list leaves the current rows in place and skips the redraw, but uid is still
        // replaced, so the new uid only shows on the next bind.
        if (msgListData != null) {
            this.msgListData = msgListData;
            notifyDataSetChanged();
        }
        this.uid = uid;
    }

    @Override
    public int getCount() {
        return msgListData.size();
    }

    /**
     * Returns null for every row and getItemId returns 0, so anything reading items through the
     * AdapterView gets nothing; row data lives only in msgListData.
     */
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
        final ViewHolder holder;
        // Child views are looked up once per inflated row; a recycled row brings its ViewHolder
        // back as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_user, null);
            holder = new ViewHolder();
            holder.toAvatar = (ImageView) convertView.findViewById(R.id.toAvatar);
            holder.fromAvatar = (ImageView) convertView.findViewById(R.id.fromAvatar);
            holder.boxLeft = (ImageView) convertView.findViewById(R.id.boxLeft);
            holder.boxRight = (ImageView) convertView.findViewById(R.id.boxRight);
            holder.picMessage = (ImageView) convertView.findViewById(R.id.picMessage);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.msgBox = (LinearLayout) convertView.findViewById(R.id.msgBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Writes a retry notice into the entry itself, so the text stays on later redraws and
        // every startsWith call below sees a non-null string.
        if (msgListData.get(position).getMessage() == null) {
            msgListData.get(position).setMessage("消息为空，可能传送失败，请重发！");
        }
        // Incoming branch: the sender's avatar goes into toAvatar on the left, and tapping it
        // opens UserShopActivity with msgfromid as the touid extra.
        if (msgListData.get(position).getTouid().equals(uid)) {
            holder.msgBox.setGravity(Gravity.LEFT);
            Picasso.with(mContext)
                    .load("http://cat.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + msgListData.get(position).getMsgfromid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.toAvatar);
            holder.toAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", msgListData.get(position).getMsgfromid());
                    mContext.startActivity(intent);
                }
            });
            // Cancels any avatar load still pending from the row's earlier use, so it cannot land
            // on the slot this branch blanks.
            Picasso.with(mContext).cancelRequest(holder.fromAvatar);
            holder.fromAvatar.setImageResource(R.drawable.empty_task_msg);
            // A picture message gets no bubble triangle on its own side, while the opposite slot
            // keeps a filler drawable.
            if (msgListData.get(position).getMessage().startsWith("source/")) {
                holder.boxLeft.setVisibility(View.GONE);
            } else {
                holder.boxLeft.setVisibility(View.VISIBLE);
                holder.boxLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
            }
            holder.boxRight.setVisibility(View.VISIBLE);
            holder.boxRight.setImageResource(R.drawable.empty_task_msg);
        } else {
            holder.msgBox.setGravity(Gravity.RIGHT);
            Picasso.with(mContext)
                    .load("http://cat.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + msgListData.get(position).getMsgfromid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.fromAvatar);
            Picasso.with(mContext).cancelRequest(holder.toAvatar);
            holder.toAvatar.setImageResource(R.drawable.empty_task_msg);
            holder.toAvatar.setOnClickListener(null);
            if (msgListData.get(position).getMessage().startsWith("source/")) {
                holder.boxRight.setVisibility(View.GONE);
            } else {
                holder.boxRight.setVisibility(View.VISIBLE);
                holder.boxRight.setImageResource(R.drawable.task_msg_triangle_right);
            }
            holder.boxLeft.setVisibility(View.VISIBLE);
            holder.boxLeft.setImageResource(R.drawable.empty_task_msg);
        }
        // Example: a message "source/a.jpg" hides the text view and loads the server base URL
        // followed by "source/a.jpg" into picMessage.
        if (msgListData.get(position).getMessage().startsWith("source/")) {
            holder.message.setVisibility(View.GONE);
            holder.picMessage.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load("http://cat.example/" + msgListData.get(position).getMessage()).into(holder.picMessage);
        } else {
            holder.picMessage.setVisibility(View.GONE);
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(Html.fromHtml(msgListData.get(position).getMessage()));
        }

        // 点击图片放大
        holder.picMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, so the click enlarges the message
                // this row last showed.
                enlargeImage(v, position);
            }
        });
        return convertView;
    }

    // 放大圖片
    private void enlargeImage(View view, int position) {
        // One popup serves the whole adapter; the final true makes it focusable, so it takes
        // touches until dismissed.
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    true);
        }
        ImageView bigImage = popupView.findViewById(R.id.bigImage);
        // The dismiss listener is set again on each call and closes the popup when the large image
        // is tapped.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });
        // Builds the same URL as the thumbnail in getView, base URL plus the stored message path.
        Picasso.with(mContext).load("http://cat.example/" + msgListData.get(position).getMessage()).into(bigImage);
        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public class ViewHolder {
        private ImageView toAvatar;
        private ImageView fromAvatar;
        private ImageView boxLeft;
        private ImageView boxRight;
        private ImageView picMessage;
        private TextView message;
        private LinearLayout msgBox;
    }
}
