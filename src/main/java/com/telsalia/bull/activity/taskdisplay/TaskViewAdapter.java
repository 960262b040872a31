/*
 * Renders one task as a RecyclerView list: adapter position 0 is a header built from the task
 * record, and each later position shows the step at index position minus 1. The mode string, which
 * defaults to view, decides for each step whether a collection step shows only its example,
 * accepts a screenshot or typed text, or shows the submitted values read-only. In submit mode the
 * list also acts as the form. Typed text is written straight into the shared TaskStepData objects,
 * and setCollectImage stores an uploaded address on a step while localImages keeps the local file
 * for display. Callers read the results back through getStepList.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.union.TaskStepData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务详情列表：第 0 行为任务信息，其后每行一个步骤。
 * mode：view 浏览（收集类步骤只显示示例），submit 提交（收集截图可上传、收集信息可填写），
 * examine 审核（显示已提交的截图和信息，只读）。
 */
public class TaskViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types from getItemViewType; only position 0 gets TYPE_HEADER.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_STEP = 1;

    private final Context mContext;
    private final String mode;
    /**
     * While this is null the list has no rows at all, header included.
     */
    private TaskListData.ListBean taskData;
    /**
     * Starts empty so getItemCount and setCollectImage work before any steps exist; it is swapped
     * by reference whenever the task data carries a step list.
     */
    private List<TaskStepData> stepList = new ArrayList<>();
    /**
     * Optional; when unset, the upload button in submit mode does nothing.
     */
    private OnCollectListener collectListener;
    // 提交模式下刚选的截图（步骤序号 -> 本地图片），只用于显示
    private final Map<Integer, String> localImages = new HashMap<>();

    /** 提交模式下点击“上传截图” */
    public interface OnCollectListener {
        void onSelectImage(int stepIndex);
    }

    public TaskViewAdapter(Context context, TaskListData.ListBean taskData, String mode) {
        this.mContext = context;
        // A null mode falls back to view, so the later mode.equals calls never see null.
        this.mode = mode == null ? "view" : mode;
        setTaskData(taskData);
    }

    /** 刷新任务数据（步骤列表为空时保留原步骤） */
    public void updateRecycler(TaskListData.ListBean taskData) {
        setTaskData(taskData);
        // Rebinds every row, since both the header and the number of steps may have changed.
        notifyDataSetChanged();
    }

    public void setOnCollectListener(OnCollectListener listener) {
        this.collectListener = listener;
    }

    /** 当前步骤（提交模式下含填写的内容） */
    public List<TaskStepData> getStepList() {
        return stepList;
    }

    /**
     * 收集截图选好后回填
     *
     * @param imageUrl 本地图片，用于显示
     * @param imageOss 上传后的地址，用于提交
     */
    public void setCollectImage(int stepIndex, String imageUrl, String imageOss) {
        // An out-of-range index such as -1 or stepList.size() is ignored rather than throwing.
        if (stepIndex < 0 || stepIndex >= stepList.size()) {
            return;
        }
        // The uploaded address alone decides whether setCollectPic treats the step as submitted;
        // an empty imageOss means no screenshot is shown, even if a local file is kept.
        stepList.get(stepIndex).setCollectPic(imageOss);
        // An empty local path drops the entry, so the row falls back to loading the uploaded
        // address.
        if (TextUtils.isEmpty(imageUrl)) {
            localImages.remove(stepIndex);
        } else {
            localImages.put(stepIndex, imageUrl);
        }
        // Adapter positions are shifted by the header, so step 0 is refreshed at position 1.
        notifyItemChanged(stepIndex + 1);
    }

    private void setTaskData(TaskListData.ListBean taskData) {
        this.taskData = taskData;
        // Only a non-null step list replaces the current one; a null taskData still becomes
        // current, and getItemCount then reports zero rows.
        if (taskData != null && taskData.getStepList() != null) {
            stepList = taskData.getStepList();
        }
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per step, e.g. 3 steps give 4 rows.
        return taskData == null ? 0 : stepList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_STEP;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_task_view_header, parent, false));
        }
        return new StepHolder(inflater.inflate(R.layout.item_task_view_step, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Step rows bind step index position minus 1, the same shift setCollectImage uses.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).setData();
        } else {
            ((StepHolder) holder).setData(position - 1);
        }
    }

    /**
     * 任务信息
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        private final ImageView userAvatar;
        private final TextView nickname, taskTitle, taskReward, taskInfo, taskNumber, taskLimit, taskTips;

        HeaderHolder(View view) {
            super(view);
            userAvatar = view.findViewById(R.id.userAvatar);
            nickname = view.findViewById(R.id.nickname);
            taskTitle = view.findViewById(R.id.taskTitle);
            taskReward = view.findViewById(R.id.taskReward);
            taskInfo = view.findViewById(R.id.taskInfo);
            taskNumber = view.findViewById(R.id.taskNumber);
            taskLimit = view.findViewById(R.id.taskLimit);
            taskTips = view.findViewById(R.id.taskTips);
        }

        void setData() {
            ImageTool.setChatAvatar(mContext, taskData.getApp_code(), taskData.getUid(), userAvatar);
            String name = taskData.getNickname();
            // With no nickname only the merchant ID is shown; otherwise the name is followed by
            // the ID in parentheses.
            nickname.setText(TextUtils.isEmpty(name) ? "商家ID: " + taskData.getUid() : name + "（ID: " + taskData.getUid() + "）");
            taskTitle.setText(taskData.getTitle());
            // Html.fromHtml renders the reward amount in red inside the sentence.
            taskReward.setText(Html.fromHtml("赏金 <font color='#FF3838'>" + taskData.getMember_reward() + "</font> 元"));
            // valueOf turns null fields into empty text, so the labels never read null.
            taskInfo.setText("[" + valueOf(taskData.getTask_type_name()) + "] " + valueOf(taskData.getTask_platform_name())
                    + "  任务ID: " + valueOf(taskData.getTask_id()));
            taskNumber.setText("已完成 " + taskData.getCompleted_number() + " 个，剩余 " + taskData.getSurplus_number() + " 个");
            taskLimit.setText("限 " + valueOf(taskData.getRefer_hour()) + " 小时内提交，" + valueOf(taskData.getExamine_hour()) + " 小时内审核");

            // The tips are joined into one line, and the view is hidden rather than left blank
            // when none apply.
            StringBuilder tips = new StringBuilder();
            if (isPositive(taskData.getSecurity())) {
                tips.append("担保任务：商家已交保证金 ").append(taskData.getSecurity()).append(" 元。");
            }
            if ("1".equals(taskData.getIs_repeat())) {
                tips.append("可重复接单。");
            }
            if (isPositive(taskData.getDelay_hour())) {
                // The cast applies to the parsed float before the division, so the hours are
                // truncated to an int and then integer-divided by 24: "72" gives 3 days, "30"
                // gives 1 and "12" gives 0.
                tips.append("完成后 ").append((int) Float.parseFloat(taskData.getDelay_hour()) / 24).append(" 天发放奖励。");
            }
            taskTips.setText(tips.toString());
            taskTips.setVisibility(tips.length() > 0 ? View.VISIBLE : View.GONE);

            userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a real merchant uid opens the shop page; a null or "0" uid makes the
                    // avatar click do nothing.
                    if (taskData.getUid() != null && !taskData.getUid().equals("0")) {
                        Jump.shop(mContext, taskData.getUid(), taskData.getApp_code());
                    }
                }
            });
        }
    }

    /**
     * 步骤
     */
    private class StepHolder extends RecyclerView.ViewHolder {
        private final TextView stepNumber, stepTitle, stepText, stepAction, btnCollect;
        private final ImageView stepImage, collectImage;
        private final LinearLayout collectBox;
        private final EditText collectInfo;
        /**
         * The watcher currently on collectInfo is kept here so it can be detached when the holder
         * is rebound to another step.
         */
        private TextWatcher infoWatcher;

        StepHolder(View view) {
            super(view);
            stepNumber = view.findViewById(R.id.stepNumber);
            stepTitle = view.findViewById(R.id.stepTitle);
            stepText = view.findViewById(R.id.stepText);
            stepAction = view.findViewById(R.id.stepAction);
            stepImage = view.findViewById(R.id.stepImage);
            collectBox = view.findViewById(R.id.collectBox);
            collectImage = view.findViewById(R.id.collectImage);
            btnCollect = view.findViewById(R.id.btnCollect);
            collectInfo = view.findViewById(R.id.collectInfo);
        }

        void setData(final int index) {
            final TaskStepData step = stepList.get(index);
            final String type = valueOf(step.getStep_type());
            stepNumber.setText(String.valueOf(index + 1));
            stepTitle.setText(step.getStep_name());

            // Holders are recycled across step types, so each optional view is hidden first and
            // each case shows only what it needs; otherwise a button or image from an earlier step
            // would remain visible.
            stepText.setVisibility(View.GONE);
            stepAction.setVisibility(View.GONE);
            stepImage.setVisibility(View.GONE);
            collectBox.setVisibility(View.GONE);
            collectInfo.setVisibility(View.GONE);
            // The old watcher must be removed before any setText on rebind, or the text set for
            // this step would be written into the step the holder showed before.
            if (infoWatcher != null) {
                collectInfo.removeTextChangedListener(infoWatcher);
                infoWatcher = null;
            }

            // A step type not listed here shows only its number and title.
            switch (type) {
                case "setUrl":
                case "setData":
                case "setApplet":
                    stepText.setVisibility(View.VISIBLE);
                    stepText.setText(step.getStep_text());
                    stepAction.setVisibility(View.VISIBLE);
                    // setUrl opens the step text in the browser, while setData and setApplet both
                    // copy it and differ only in the button label.
                    stepAction.setText(type.equals("setUrl") ? "打开链接" : (type.equals("setData") ? "复制数据" : "复制小程序ID"));
                    stepAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (type.equals("setUrl")) {
                                Jump.systemBrowser(mContext, step.getStep_text());
                            } else {
                                Tools.copyData(mContext, step.getStep_text());
                            }
                        }
                    });
                    break;
                case "setPic":
                case "setCode":
                case "collectPic":
                    // setPic, setCode and collectPic all show the step's example image; only
                    // collectPic adds the collection box below it.
                    showImage(stepImage, step.getImageUri(), step.getStep_text());
                    if (type.equals("collectPic")) {
                        setCollectPic(index, step);
                    }
                    break;
                case "collectInfo":
                    setCollectInfo(step);
                    break;
                default:
                    break;
            }
        }

        // 图片：本地图片优先，其次网络地址；点击看大图
        private void showImage(ImageView imageView, String localUri, final String url) {
            // With neither source set, the image view stays hidden from the reset in setData.
            if (TextUtils.isEmpty(localUri) && TextUtils.isEmpty(url)) {
                return;
            }
            imageView.setVisibility(View.VISIBLE);
            // A non-empty local URI that does not start with http is loaded as a local bitmap.
            // Anything else goes through Picasso, which prefers the local URI over url, so an http
            // local URI is still fetched from the network.
            if (!TextUtils.isEmpty(localUri) && !localUri.startsWith("http")) {
                ImageTool.setBitmap(mContext, localUri, imageView);
            } else {
                ImageTool.setPicasso(mContext, TextUtils.isEmpty(localUri) ? url : localUri, imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enlarging uses only url, so the click does nothing when only the local URI
                    // is set.
                    if (!TextUtils.isEmpty(url)) {
                        Jump.enlargeImage(mContext, url);
                    }
                }
            });
        }

        // 收集截图：提交模式可上传，审核模式显示已提交的截图
        private void setCollectPic(final int index, final TaskStepData step) {
            // A step counts as submitted once it has an uploaded address, whether that came from
            // setCollectImage or was loaded with the record.
            boolean submitted = !TextUtils.isEmpty(step.getCollectPic());
            if (mode.equals("submit")) {
                collectBox.setVisibility(View.VISIBLE);
                btnCollect.setVisibility(View.VISIBLE);
                btnCollect.setText(submitted ? "重新上传" : "上传截图");
                btnCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (collectListener != null) {
                            collectListener.onSelectImage(index);
                        }
                    }
                });
            } else if (mode.equals("examine")) {
                collectBox.setVisibility(View.VISIBLE);
                btnCollect.setVisibility(View.GONE);
            } else {
                // In view mode the collect box keeps its GONE state from setData and nothing else
                // is shown.
                return;
            }
            // Reset because the holder may have shown another step's screenshot before.
            collectImage.setVisibility(View.GONE);
            if (submitted) {
                collectImage.setVisibility(View.VISIBLE);
                // 刚选的图显示本地图片，否则显示已提交的地址
                String local = localImages.get(index);
                if (mode.equals("submit") && !TextUtils.isEmpty(local)) {
                    ImageTool.setBitmap(mContext, local, collectImage);
                } else {
                    ImageTool.setPicasso(mContext, step.getCollectPic(), collectImage);
                }
                collectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The enlarged view always uses the uploaded address, not the local file.
                        Jump.enlargeImage(mContext, step.getCollectPic());
                    }
                });
            }
        }

        // 收集信息：提交模式可填写，审核模式只读
        private void setCollectInfo(final TaskStepData step) {
            // In view mode the input stays hidden from the reset in setData.
            if (mode.equals("view")) {
                return;
            }
            collectInfo.setVisibility(View.VISIBLE);
            // The text is set before the new watcher is attached, so filling the field from stored
            // data does not write back into the step.
            collectInfo.setText(step.getCollectInfo());
            if (mode.equals("submit")) {
                collectInfo.setEnabled(true);
                collectInfo.setHint("请填写：" + valueOf(step.getStep_name()));
                infoWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit goes straight into the shared step object that getStepList
                        // returns to the caller.
                        step.setCollectInfo(s.toString());
                    }
                };
                collectInfo.addTextChangedListener(infoWatcher);
            } else {
                collectInfo.setEnabled(false);
                // stepAction is free for reuse here, because a collectInfo step never takes the
                // link and copy branch.
                stepAction.setVisibility(View.VISIBLE);
                stepAction.setText("复制信息");
                stepAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.copyData(mContext, step.getCollectInfo());
                    }
                });
            }
        }
    }

    /**
     * Returns false for null, non-numeric and non-positive values. Dots are removed only for the
     * isNumeric check, so "2.5" reaches parseFloat and gives true, while a value such as "1.2.3"
     * can pass that check but makes parseFloat throw, which the catch turns into false.
     */
    private static boolean isPositive(String number) {
        if (number == null || !Function.isNumeric(number.replace(".", ""))) {
            return false;
        }
        try {
            return Float.parseFloat(number) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Maps null to empty text; the step type passes through here because switching on a null
     * String throws.
     */
    private static String valueOf(String text) {
        return text == null ? "" : text;
    }
}
