/*
 * A pager in which each page shows one submitted task for review: the submitter's avatar and id,
 * the task title, the sign-up and submit times, and one row per submitted step. Image steps show a
 * picture that opens full screen in a shared popup when tapped; text steps show read-only text
 * with a copy button. Pages that destroyItem removes go into mViewCaches and are reused by
 * instantiateItem, which clears and rebuilds the step rows on each reuse. The task list, the view
 * cache and the popup are shared state across these methods.
 */
package com.telsalia.bull.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.union.TaskStepData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TaskAuditAdapter extends PagerAdapter {
    private Context mContext;
    private List<TaskRewardData> taskAuditData = new ArrayList<>();
    /**
     * Pages removed by destroyItem are added here, and instantiateItem takes the first one before
     * inflating a new layout.
     */
    private LinkedList<View> mViewCaches = new LinkedList<>();

    public TaskAuditAdapter(Context context, List<TaskRewardData> taskAuditData) {
        this.mContext = context;
        // Keeps the given list itself, so the placeholder step added in instantiateItem is written
        // into the caller's objects.
        if (taskAuditData != null) this.taskAuditData = taskAuditData;
    }

    @Override
    public int getCount() {
        return this.taskAuditData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so the identity check is
        // enough.
        return view == object;
    }

    private class ViewHolder {
        private ImageView userAvatar;
        private TextView taskTitle;
        private TextView username;
        private TextView actionTime;
        private LinearLayout auditLayout;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, final int position) {
        final View view;
        final ViewHolder holder;
        // Inflates a page only when no removed page is waiting; otherwise the oldest cached page
        // and its holder are reused.
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_task_audit, null);
            holder.userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
            holder.taskTitle = (TextView) view.findViewById(R.id.taskTitle);
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.actionTime = (TextView) view.findViewById(R.id.actionTime);
            holder.auditLayout = (LinearLayout) view.findViewById(R.id.auditLayout);
            view.setTag(holder);
        } else {
            view = mViewCaches.removeFirst();
            holder = (ViewHolder) view.getTag();
        }

        // The avatar is requested from a fixed host, with the submitter's uid added at the end of
        // the query.
        Picasso.with(mContext).load("http://tasks.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskAuditData.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
        // Shows the task id in brackets before the title, for example tid 12 and title "A" give
        // "[12] A".
        holder.taskTitle.setText("[" + taskAuditData.get(position).getTid() + "] " + taskAuditData.get(position).getTitle());
        holder.username.setText("提交用户: UID" + taskAuditData.get(position).getUid());

        String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
        String dateline = Function.timeFormat(dateTimeFormat, taskAuditData.get(position).getDateline());
        String submitTime = Function.timeFormat(dateTimeFormat, taskAuditData.get(position).getSubmitTime());
        // The two times sit on separate lines, because fromHtml turns the br tag into a line
        // break.
        holder.actionTime.setText(Html.fromHtml("报名时间: " + dateline + "<br>提交时间: " + submitTime));

        // A reused page still holds the step rows of its previous task, so they are removed before
        // new ones are added.
        holder.auditLayout.removeAllViews(); //清除所有任务项

        // A missing step list is replaced by one image-type step with an explanatory title and a
        // fixed picture path; it is stored back on the item, so later binds of the same task skip
        // this block.
        if (taskAuditData.get(position).getStep() == null) {
            List<TaskStepData> stepData = new ArrayList<>();
            TaskStepData data = new TaskStepData();
            data.setStep("0");
            data.setStepType("collectPic");
            data.setTitle("提交异常，内容无法展示。\n审核失败后联系对方重新提交。\n多为提交内容包含特殊字符，图标导致。");
            data.setCollectPic("source/plugin/yz_base/images/no_image.png");
            stepData.add(data);
            taskAuditData.get(position).setStep(stepData);
        }

        int stepLength = taskAuditData.get(position).getStep().size();

        for (int i = 0; i < stepLength; i++) { //填充任务项
            View itemView;

            // The step type must be non-null; "collectPic" gets the picture layout, and any other
            // value gets the text layout.
            if (taskAuditData.get(position).getStep().get(i).getStepType().equals("collectPic")) {
                itemView = View.inflate(mContext, R.layout.item_task_step_pic_show, null);

                final ImageView stepPic = (ImageView) itemView.findViewById(R.id.setPic);
                TextView picTips = (TextView) itemView.findViewById(R.id.picTips);
                LinearLayout saveBox = (LinearLayout) itemView.findViewById(R.id.saveBox);

                // Hides the tips and save controls, so the picture layout is used for display
                // only.
                picTips.setVisibility(View.GONE);
                saveBox.setVisibility(View.GONE);

                // Values starting with "http" are loaded as they are; any other value is treated
                // as a path on the task host.
                if (taskAuditData.get(position).getStep().get(i).getCollectPic() != null && taskAuditData.get(position).getStep().get(i).getCollectPic().startsWith("http")) {
                    Picasso.with(mContext).load(taskAuditData.get(position).getStep().get(i).getCollectPic()).into(stepPic);
                } else {
                    Picasso.with(mContext).load("http://tasks.example/" + taskAuditData.get(position).getStep().get(i).getCollectPic()).into(stepPic);
                }

                // A final copy of the loop index lets the click listener find this step later.
                final int finalI = i;
                stepPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enlargeImage(view, position, finalI);
                    }
                });
            } else {
                itemView = View.inflate(mContext, R.layout.item_task_step_info, null);
                final EditText stepInfo = (EditText) itemView.findViewById(R.id.collectInfo);
                stepInfo.setText(taskAuditData.get(position).getStep().get(i).getCollectInfo());
                // The field is disabled so the submitted text cannot be edited; the copy button
                // below gives access to the text.
                stepInfo.setEnabled(false);

                final TextView copyButton = (TextView) itemView.findViewById(R.id.copyButton);
                copyButton.setVisibility(View.VISIBLE);
                final int finalI = i;
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Puts the step's collected text on the clipboard as a plain-text clip
                        // labelled "tag", then shows a centred toast.
                        ClipData mData = ClipData.newPlainText("tag", taskAuditData.get(position).getStep().get(finalI).getCollectInfo());
                        cm.setPrimaryClip(mData);

                        Toast toast = Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }

            TextView stepNumber = (TextView) itemView.findViewById(R.id.stepNumber);
            TextView stepTitle = (TextView) itemView.findViewById(R.id.stepTitle);
            // Steps are stored as zero-based numeric strings and shown one higher, for example "0"
            // gives "1"; a non-numeric value makes Integer.valueOf throw NumberFormatException.
            stepNumber.setText(String.valueOf(Integer.valueOf(taskAuditData.get(position).getStep().get(i).getStep()) + 1)); //步骤需要+1显示
            stepTitle.setText(taskAuditData.get(position).getStep().get(i).getTitle());

            holder.auditLayout.addView(itemView);
        }

        // Tapping the avatar opens UserShopActivity with the task id, the submitter's uid and the
        // task title as extras.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("tid", taskAuditData.get(position).getTid());
                intent.putExtra("touid", taskAuditData.get(position).getUid());
                intent.putExtra("subject", taskAuditData.get(position).getTitle());
                mContext.startActivity(intent);
            }
        });

        // The pager needs the page attached to the container before it is returned as the key.
        parent.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        // The page is cached before it is removed from the container, so the next instantiateItem
        // can reuse it.
        mViewCaches.add((View) object);
        parent.removeView((View) object);
    }

    private PopupWindow bigImageWindow;
    private View popupView;

    /**
     * The popup is built on the first call and reused after that; it fills the screen and is
     * focusable. Each call sets the image, resolves the URL with the same rule as the thumbnail,
     * and adds a tap-to-dismiss listener that replaces the earlier one.
     */
    private void enlargeImage(View view, final int position, final int i) {
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        }

        ImageView bigImage = (ImageView) popupView.findViewById(R.id.bigImage);
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigImageWindow.dismiss();
            }
        });

        if (taskAuditData.get(position).getStep().get(i).getCollectPic() != null && taskAuditData.get(position).getStep().get(i).getCollectPic().startsWith("http")) {
            Picasso.with(mContext).load(taskAuditData.get(position).getStep().get(i).getCollectPic()).into(bigImage);
        } else {
            Picasso.with(mContext).load("http://tasks.example/" + taskAuditData.get(position).getStep().get(i).getCollectPic()).into(bigImage);
        }
        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
