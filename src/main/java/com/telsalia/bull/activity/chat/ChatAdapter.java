/*
 * Binds a list of chat messages to a list view, one row per message, and handles taps on those
 * rows. getView first resets every recycled row, then picks the row's side by comparing the
 * message's to_account with session, then adjusts the row for its msg_type. Taps open an enlarged
 * image, a shared packet dialog built once by showPackageDialog, the task screen, or start audio
 * playback. playAudio and closeAudio share one MediaPlayer and the animation of the last tapped
 * voice icon, and the click handler calls closeAudio before each new clip so at most one plays.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.ChatData;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.telsalia.bull.activity.packet.PackageLogActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy. It starts empty, so getCount returns 0 when a
     * null list is passed in.
     */
    private List<ChatData.MessageBean> msgListData = new ArrayList<>();
    private Context mContext;
    /**
     * Account compared with each message's to_account. A match draws the row on the right with
     * mineAvatar, and any other value draws it on the left with friendAvatar.
     */
    private String session;
    private PopupWindow bigImageWindow;
    /**
     * Built on the first packet tap and reused for later ones. packageDialogView keeps its content
     * view so the fields can be refilled on every tap.
     */
    private AlertDialog packageDialog;
    private View packageDialogView, popupView;
    /**
     * Background of the voice icon in the row last tapped to play. closeAudio stops it.
     */
    private AnimationDrawable animation;
    /**
     * Non-null only while a clip is preparing or playing. closeAudio releases it and sets it back
     * to null.
     */
    private MediaPlayer mediaPlayer;

    public ChatAdapter(Context context, List<ChatData.MessageBean> msgListData, String session) {
        this.session = session;
        mContext = context;
        // A null list keeps the empty default, so later calls to getCount do not fail.
        if (msgListData != null) {
            this.msgListData = msgListData;
        }
    }

    /**
     * Ignores null and leaves the current rows on screen. Otherwise it swaps in the new list and
     * redraws.
     */
    public void updateAdapter(List<ChatData.MessageBean> msgListData) {
        if (msgListData != null) {
            this.msgListData = msgListData;
            notifyDataSetChanged();
        }
    }

    /**
     * Closes the packet dialog if one has been built. Before the first packet tap it does nothing.
     */
    public void dialogDismiss() {
        if (packageDialog != null) packageDialog.dismiss();
    }

    /**
     * Caches a row's child views on its tag, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        private TextView msgTime, msgText, msgTips, msgRead, nickname;
        private ImageView friendAvatar, mineAvatar, triangleLeft, triangleRight, picBox, msgIcon, voiIcon;
        private LinearLayout msgBackground, chatBox, msgBox;
    }

    @Override
    public int getCount() {
        return msgListData.size();
    }

    /**
     * No item is exposed, and getItemId gives 0 for every row, so getItemAtPosition returns null
     * for any position.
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
        final ViewHolder viewHolder;
        // Inflates only when there is no recycled row to reuse. After that, the holder is read
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, null);
            viewHolder = new ViewHolder();
            viewHolder.msgTime = convertView.findViewById(R.id.msgTime);
            viewHolder.nickname = convertView.findViewById(R.id.nickname);
            viewHolder.friendAvatar = convertView.findViewById(R.id.friendAvatar);
            viewHolder.mineAvatar = convertView.findViewById(R.id.mineAvatar);
            viewHolder.triangleLeft = convertView.findViewById(R.id.triangleLeft);
            viewHolder.triangleRight = convertView.findViewById(R.id.triangleRight);
            viewHolder.chatBox = convertView.findViewById(R.id.chatBox);
            viewHolder.picBox = convertView.findViewById(R.id.picBox);
            viewHolder.msgBox = convertView.findViewById(R.id.msgBox);
            viewHolder.msgBackground = convertView.findViewById(R.id.msgBackground);
            viewHolder.msgIcon = convertView.findViewById(R.id.msgIcon);
            viewHolder.voiIcon = convertView.findViewById(R.id.voiIcon);
            viewHolder.msgText = convertView.findViewById(R.id.msgText);
            viewHolder.msgTips = convertView.findViewById(R.id.msgTips);
            viewHolder.msgRead = convertView.findViewById(R.id.msgRead);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Hidden by default. Only rows after the first that have a create_time can show a stamp,
        // so the first row never does.
        viewHolder.msgTime.setVisibility(View.GONE);
        if (position > 0 && msgListData.get(position).getCreate_time() != null) {
            //消息跟前一条消息一个小时以上则显示时间
            if (Function.diffSecond(msgListData.get(position).getCreate_time(), msgListData.get(position-1).getCreate_time()) > 3600) {
                viewHolder.msgTime.setVisibility(View.VISIBLE);
                viewHolder.msgTime.setText(Function.DateFormat("MM-dd HH:mm", msgListData.get(position).getCreate_time()));
            }
        }
        // Resets everything a message type may change, because a recycled row keeps the previous
        // message's state. Without this, a former packet row would show a text message in white,
        // single-line text with its icon still visible.
        viewHolder.friendAvatar.setVisibility(View.GONE);
        viewHolder.mineAvatar.setVisibility(View.GONE);
        viewHolder.picBox.setVisibility(View.GONE);
        viewHolder.msgBox.setVisibility(View.VISIBLE);
        viewHolder.msgTips.setVisibility(View.GONE);
        viewHolder.msgTips.setText("");
        viewHolder.msgTips.setBackgroundResource(0);
        viewHolder.msgIcon.setVisibility(View.GONE);
        viewHolder.voiIcon.setVisibility(View.GONE);
        viewHolder.msgText.setTextColor(Color.parseColor("#333333"));
        viewHolder.msgText.setMinWidth(0);
        viewHolder.msgText.setTextIsSelectable(true);
        viewHolder.msgText.setSingleLine(false);
        viewHolder.msgRead.setVisibility(View.GONE);
        viewHolder.msgText.getPaint().setFakeBoldText(false);
        viewHolder.nickname.setText("");

        //显示自己或对方的头像
        if (msgListData.get(position).getTo_account().equals(session)) {
            viewHolder.mineAvatar.setVisibility(View.VISIBLE);
            // A non-empty face URL is loaded over a placeholder. Otherwise any pending load for
            // this recycled view is cancelled first, so an older picture cannot land after the
            // default avatar is set.
            if (msgListData.get(position).getUid_face() != null && !msgListData.get(position).getUid_face().isEmpty())
                Picasso.with(mContext)
                        .load(msgListData.get(position).getUid_face())
                        .placeholder(R.drawable.empty_avatar)
                        .into(viewHolder.mineAvatar);
            else {
                Picasso.with(mContext).cancelRequest(viewHolder.mineAvatar);
                viewHolder.mineAvatar.setImageResource(R.drawable.empty_avatar);
            }
            viewHolder.nickname.setGravity(Gravity.END);
            viewHolder.chatBox.setGravity(Gravity.END);
            viewHolder.triangleLeft.setVisibility(View.GONE);
            viewHolder.triangleRight.setVisibility(View.VISIBLE);
            viewHolder.triangleRight.setImageResource(R.drawable.task_msg_triangle_right);
            viewHolder.msgBackground.setBackgroundResource(R.drawable.button_chat_item);
        } else {
            viewHolder.friendAvatar.setVisibility(View.VISIBLE);
            // The listener is set again on each bind with this position, so a tap opens the shop
            // page for the account of the message now shown.
            viewHolder.friendAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Jump.shop(mContext, msgListData.get(position).getAccount());
                }
            });
            if (msgListData.get(position).getUid_face() != null && !msgListData.get(position).getUid_face().isEmpty())
                Picasso.with(mContext)
                        .load(msgListData.get(position).getUid_face())
                        .placeholder(R.drawable.empty_avatar)
                        .into(viewHolder.friendAvatar);
            else {
                Picasso.with(mContext).cancelRequest(viewHolder.friendAvatar);
                viewHolder.friendAvatar.setImageResource(R.drawable.empty_avatar);
            }
            viewHolder.nickname.setGravity(Gravity.START);
            viewHolder.chatBox.setGravity(Gravity.START);
            viewHolder.triangleRight.setVisibility(View.GONE);
            viewHolder.triangleLeft.setVisibility(View.VISIBLE);
            viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
            viewHolder.msgBackground.setBackgroundResource(R.drawable.white_radius3);
        }

        // Content is rendered as HTML here. Notification and audio rows then overwrite msgText,
        // and image rows hide it.
        if (msgListData.get(position).getContent() != null)
            viewHolder.msgText.setText(Html.fromHtml(msgListData.get(position).getContent()));
        // Any msg_type not listed, such as text, keeps the bubble set up above.
        switch (msgListData.get(position).getMsg_type()) {
            case "image":
                viewHolder.msgBox.setVisibility(View.GONE);
                viewHolder.picBox.setVisibility(View.VISIBLE);
                // For images the content is the picture URL, and the same URL is passed on for the
                // enlarged view.
                Picasso.with(mContext).load(msgListData.get(position).getContent()).into(viewHolder.picBox);
                viewHolder.picBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jump.enlargeImage(mContext, msgListData.get(position).getContent());
                    }
                });
                break;
            // The content is shown as centred text in the nickname line only, with the bubble and
            // both avatars hidden.
            case "notification":    //系统通知信息
                viewHolder.msgText.setText(msgListData.get(position).getContent());
                viewHolder.nickname.setGravity(Gravity.CENTER);
                viewHolder.nickname.setText(msgListData.get(position).getContent());
                viewHolder.msgBox.setVisibility(View.GONE);
                viewHolder.friendAvatar.setVisibility(View.GONE);
                viewHolder.mineAvatar.setVisibility(View.GONE);
                break;
            // Packet rows switch to a yellow bubble with white single-line text at least 150 dp
            // wide. Whichever triangle is visible is recoloured to match.
            case "packet":
                viewHolder.msgText.setTextIsSelectable(false);
                viewHolder.msgText.setMinWidth(Function.dpToPx(mContext, 150));
                viewHolder.msgText.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.msgText.setSingleLine(true);
                viewHolder.msgTips.setVisibility(View.VISIBLE);
                viewHolder.msgIcon.setVisibility(View.VISIBLE);
                viewHolder.msgIcon.setImageResource(R.drawable.package_close);
                viewHolder.msgBackground.setBackgroundResource(R.drawable.yellow_radius_top3);
                if (msgListData.get(position).getTo_account().equals(session)) {
                    viewHolder.triangleRight.setImageResource(R.drawable.triangle_right);
                } else {
                    viewHolder.triangleLeft.setImageResource(R.drawable.triangle_left);
                }
                break;
            case "task":
                viewHolder.msgText.setTextIsSelectable(false);
                viewHolder.msgText.setMinWidth(Function.dpToPx(mContext, 150));
                viewHolder.msgIcon.setVisibility(View.VISIBLE);
                // An empty face becomes a null path, so only the placeholder shows. The tip under
                // the bubble shows msg_extend as the task id.
                Picasso.with(mContext)
                        .load(TextUtils.isEmpty(msgListData.get(position).getUid_face()) ? null : msgListData.get(position).getUid_face())
                        .placeholder(R.drawable.empty_avatar)
                        .into(viewHolder.msgIcon);
                viewHolder.msgBackground.setBackgroundResource(R.drawable.white_radius_top5);
                if (msgListData.get(position).getTo_account().equals(session)) {
                    viewHolder.triangleRight.setImageResource(R.drawable.task_msg_triangle_right_white);
                } else {
                    viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
                }
                viewHolder.msgTips.setVisibility(View.VISIBLE);
                viewHolder.msgTips.setBackgroundResource(R.drawable.gray_radius_bottom5);
                viewHolder.msgTips.setText("任务ID: " + msgListData.get(position).getMsg_extend());
                break;
            // All three types use white text, and only report gets the red bubble. Only the left
            // triangle is recoloured, so a right-side row keeps the triangle set earlier.
            case "audit":
            case "submit":
            case "report":
                viewHolder.msgText.setTextColor(Color.parseColor("#ffffff"));
                if (msgListData.get(position).getMsg_type().equals("report")) {
                    viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_red);
                    viewHolder.msgBackground.setBackgroundResource(R.drawable.button_chat_item_red);
                } else {
                    viewHolder.triangleLeft.setImageResource(R.drawable.task_msg_triangle_left_gray);
                    viewHolder.msgBackground.setBackgroundResource(R.drawable.gray_radius3);
                }
                break;
            case "audio":   //语音
                // content 是语音地址，msg_extend 是秒数
                viewHolder.msgText.setTextIsSelectable(false);
                viewHolder.voiIcon.setVisibility(View.VISIBLE);
                viewHolder.voiIcon.setBackgroundResource(R.drawable.anim_record);
                // msg_extend is shown as seconds followed by two quote marks, so an extend of 12
                // reads 12''. The anim_record background is the drawable the click handler later
                // casts and animates.
                viewHolder.msgText.setText(msgListData.get(position).getMsg_extend() + "''");
                break;
            case "text":    //文本消息
                break;
        }

        // The list is read at click time. If updateAdapter has swapped the list, the position is
        // looked up in the new one. Audio rows play; types other than packet and task do nothing.
        viewHolder.msgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous clip is released before animation is pointed at this row's icon.
                // playAudio reads animation once the clip is prepared, so it must be set first.
                if (msgListData.get(position).getMsg_type().equals("audio")) {
                    closeAudio();
                    animation = (AnimationDrawable) viewHolder.voiIcon.getBackground();
                    playAudio(msgListData.get(position));
                    return;
                }
                // A packet row opens the shared dialog with msg_extend as the packet id. A task
                // row opens TaskViewActivity with msg_extend as tid.
                if (msgListData.get(position).getMsg_type().equals("packet")) showPackageDialog(position, msgListData.get(position).getMsg_extend());
                else if (msgListData.get(position).getMsg_type().equals("task")) {
                    Intent intent = new Intent(mContext, TaskViewActivity.class);
                    intent.putExtra("tid", msgListData.get(position).getMsg_extend());
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Fills the one shared dialog with this message's face, nickname and content. It binds the log
     * and open buttons to pid again, so a reused dialog acts on the last tapped packet.
     */
    private void showPackageDialog(final int position, final String pid) {
        // First call only: the close listener and the hidden packageIcon are set once.
        // setCancelable(false) keeps back presses and outside taps from closing the dialog,
        // leaving btnClose, the log link and dialogDismiss.
        if (packageDialog == null) {
            packageDialogView = View.inflate(mContext, R.layout.dialog_package, null);
            packageDialogView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packageDialog.dismiss();
                }
            });
            packageDialogView.findViewById(R.id.packageIcon).setVisibility(View.GONE);
            packageDialog = new AlertDialog.Builder(mContext).setView(packageDialogView).setCancelable(false).create();
        }
        ImageView userAvatar = packageDialogView.findViewById(R.id.userAvatar);
        TextView username = packageDialogView.findViewById(R.id.username);
        TextView packageBlessing = packageDialogView.findViewById(R.id.packageBlessing);
        TextView packageLog = packageDialogView.findViewById(R.id.packageLog);
        ImageView btnOpen = packageDialogView.findViewById(R.id.btnOpen);
        // An empty face is turned into a null path, which requests no image for userAvatar.
        Picasso.with(mContext).load(TextUtils.isEmpty(msgListData.get(position).getUid_face()) ? null : msgListData.get(position).getUid_face()).into(userAvatar);
        username.setText(msgListData.get(position).getUid_nickname());
        packageBlessing.setBackgroundResource(R.drawable.yellow_radius4);
        packageBlessing.setTextColor(Color.parseColor("#6e2525"));
        packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        packageBlessing.setText(msgListData.get(position).getContent());
        packageLog.setVisibility(View.VISIBLE);
        packageLog.setText("查看领取详情 >");
        packageLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before moving to the log screen, so it is not still showing
                // on return.
                packageDialog.dismiss();
                Intent intent = new Intent(mContext, PackageLogActivity.class);
                intent.putExtra("pid", pid);
                mContext.startActivity(intent);
            }
        });
        btnOpen.setVisibility(View.VISIBLE);
        // Opening the packet is handed to the host, and the click listener casts the adapter's
        // context to ChatActivity to do it.
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatActivity)mContext).openPackageAction(pid);
            }
        });
        Dialog.dialogShowStyle(mContext, packageDialog);
    }

    /**
     * Creates a new player on each call. Playback and the icon animation start together only after
     * async preparation, and both stop on completion through closeAudio.
     */
    private void playAudio(ChatData.MessageBean messageBean) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                animation.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                closeAudio();
            }
        });
        // The content is the audio address. An IO or runtime error here releases the player and
        // shows a toast instead of escaping the click handler.
        try {
            mediaPlayer.setDataSource(messageBean.getContent());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            closeAudio();
            Dialog.toast(mContext, "语音播放失败！");
        }
    }

    /**
     * Public so the host can stop playback. Calling it again only stops the animation once more,
     * because the player is nulled after release.
     */
    public void closeAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animation != null) animation.stop();
    }
}
