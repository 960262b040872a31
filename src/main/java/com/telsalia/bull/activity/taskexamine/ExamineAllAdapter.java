/*
 * Binds each task log entry to one item_task_examine row: an avatar looked up by app code and uid,
 * a line joining platform name and task title, the submitting user's uid and the deadline for
 * review.
 */
package com.telsalia.bull.activity.taskexamine;

import android.content.Context;
import android.widget.ImageView;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.CommonAdapter;
import com.telsalia.bull.adapter.CommonViewHolder;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.union.TaskLogsData;

import java.util.List;

/** 任务审核列表适配器
 */
public class ExamineAllAdapter extends CommonAdapter<TaskLogsData.LogsBean> {
	
	public ExamineAllAdapter(Context mContext, List<TaskLogsData.LogsBean> mList) {
		// CommonAdapter receives the row layout and calls setItemValue for each position with that
		// row's holder and entry.
		super(mContext, mList, R.layout.item_task_examine);
	}
	
	@Override
	protected void setItemValue(CommonViewHolder holder, TaskLogsData.LogsBean data, int position) {
		ImageTool.setChatAvatar(mContext, data.getU_app_code(), data.getU_uid(), (ImageView) holder.getItemView(R.id.avatar));
		// For example, platform "A" and title "B" display as "A - B".
		holder.setText(R.id.info, data.getTask_platform_name() + " - " + data.getTitle());
		holder.setText(R.id.user, "提交用户: UID" + data.getU_uid());
		holder.setText(R.id.time, "请在 " + data.getExt_time() + " 前审核");
	}
	
}
