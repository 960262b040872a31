/*
 * Backs the admin task list. Each row shows a task's ID, type, class name, remaining and passed
 * counts, reward and formatted time, along with three actions. Two actions open one shared reason
 * dialog that is built once and reused; its title, hint and preset-reason list switch on the
 * result code ("fail" or "close2"). Confirming posts the result and reason with OkHttp and, on
 * success, removes the row. The third action opens TaskAuditLogActivity for the task and forwards
 * a riskUser value read from the hosting TaskCloseActivity, so the adapter must be created with
 * that activity as its context.
 */
package com.telsalia.bull.activity.taskadmin;

import com.telsalia.bull.activity.admin.TaskCloseActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskmanage.TaskAuditLogActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.CommonBean;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.TaskRewardData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskCloseAdapter extends BaseAdapter {
    private Context mContext;//上下文

    /**
     * Starts empty so getCount works before data arrives. It is replaced by reference, not copied,
     * so removals here act on the list object the caller passed in.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();//显示数据

    /**
     * A null list keeps the empty default, so the view shows no rows.
     */
    public TaskCloseAdapter(Context context, List<TaskRewardData> taskRewardData) {
        mContext = context;
        if (taskRewardData != null) {
            taskData = taskRewardData;
        }
    }

    /**
     * Null is ignored, which leaves the current rows and sends no change notification.
     */
    public void updateAdapter(List<TaskRewardData> taskRewardData) {
        if (taskRewardData != null) {
            taskData = taskRewardData;
            this.notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return taskData.size();//返回数组的长度
    }

    /**
     * Rows are reached through taskData by position, both here and in the activity, rather than
     * through getItem.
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
     * Caches a row's views on the convertView tag, so findViewById runs only when a row is first
     * inflated.
     */
    public class ViewHolder {
        //铺放条目的控件
        private LinearLayout actionBox;
        private TextView taskTitle;
        private TextView taskNum;
        private TextView taskPause; // 下架任务
        private TextView taskAudit; // 冻结任务
        private TextView taskCancel; //完成列表
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //定义variable
        final ViewHolder vh;
        //根据当前条目找出复用条目，判断convertView (ListView缓存的复用条目)是否为null。
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied against the list.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_task, null);
            //只初始化一次
            vh = new ViewHolder();
            vh.actionBox = (LinearLayout) convertView.findViewById(R.id.actionBox);
            vh.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            vh.taskNum = (TextView) convertView.findViewById(R.id.taskNum);
            vh.taskPause = (TextView) convertView.findViewById(R.id.taskPause);//下架任务
            vh.taskAudit = (TextView) convertView.findViewById(R.id.taskAudit);//冻结任务
            vh.taskCancel = (TextView) convertView.findViewById(R.id.taskCancel); //完成列表
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Dateline is formatted by Function.timeFormat. Both texts go through Html.fromHtml so
        // that the <br> tags in the count line break the line.
        String time = Function.timeFormat("yyyy-MM-dd HH:mm:ss", taskData.get(position).getDateline());
        vh.taskTitle.setText(Html.fromHtml("ID:" + taskData.get(position).getTid() + " [" + taskData.get(position).getType() + "] " + taskData.get(position).getClassName()));
        vh.taskNum.setText(Html.fromHtml("剩余：" + taskData.get(position).getNum() + " 个 ，通过：" + taskData.get(position).getPass() + " 个" +
                "，赏金：" + taskData.get(position).getReward() + "  元 。<br><br>时间：" + time));
        vh.taskPause.setText("下架任务");
        // Listeners are set again on every bind because a recycled row would otherwise keep the
        // position of the row it was first bound to.
        vh.taskPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog(position, "fail");
            }
        });
        vh.taskAudit.setText("冻结任务");
        vh.taskAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog(position, "close2");
            }
        });
        vh.taskCancel.setText("完成列表");
        vh.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskAuditLogActivity.class);
                intent.putExtra("action", "finish");
                intent.putExtra("tid", taskData.get(position).getTid());
                intent.putExtra("deposit", taskData.get(position).getDeposit());
                // The cast requires mContext to be a TaskCloseActivity. The riskUser extra is
                // added only when that activity received one.
                String riskUser = ((TaskCloseActivity) mContext).getRiskUser();
                if (riskUser != null) {
                    intent.putExtra("riskUser", riskUser);
                }
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    // 下架/冻结原因框
    private View closeView;
    /**
     * Created on first use and reused for both actions; closeView holds its content so each call
     * can restyle it.
     */
    private AlertDialog closeDialog;

    // 弹出"下架/冻结任务"框
    private void showCloseDialog(final int position, final String result) {
        // 对话框未构造时先构造
        if (closeDialog == null) {
            closeView = View.inflate(mContext, R.layout.dialog_task_audit_reason, null);
            // 对话框取消
            TextView negativeButton = closeView.findViewById(R.id.negativeButton);
            // Cancel only dismisses the dialog; any typed text stays in the reason field.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog.dismiss();
                }
            });
            // Not cancelable, so it closes only through the cancel button or a successful request.
            closeDialog = new AlertDialog.Builder(mContext)
                    .setView(closeView).setCancelable(false).create();
        }
        TextView dialogTitle = (TextView) closeView.findViewById(R.id.dialogTitle);
        final ListView reasonList = closeView.findViewById(R.id.reasonList);
        final EditText auditReason = closeView.findViewById(R.id.auditReason);

        // 每条点击事件不同，都在这里解决，注意事件中的参数都是final类型且不能改变
        if (result.equals("close2")) {
            dialogTitle.setText("冻结任务");
            auditReason.setHint("请输入冻结原因。");
            reasonList.setVisibility(View.GONE);
            // For a freeze, the field is filled with the task's stored reason and the cursor
            // placed at its end, or cleared when there is none.
            if (taskData.get(position).getReason() == null || taskData.get(position).getReason().isEmpty()) {
                auditReason.setText("");
            } else {
                auditReason.setText(taskData.get(position).getReason());
                auditReason.setSelection(taskData.get(position).getReason().length());
            }
        } else if (result.equals("fail")) {
            dialogTitle.setText("下架任务");
            auditReason.setHint("输入下架原因，提醒会员遵守发布规则。");
            reasonList.setVisibility(View.VISIBLE);
            MyApplication myApplication = (MyApplication) ((Activity) mContext).getApplication();
            final CommonData commonData = myApplication.getCommonData();
            // Preset reasons come from the app's common data; each CommonBean reason becomes a
            // one-key map that SimpleAdapter binds to R.id.reason.
            if (commonData != null && commonData.getRuleAudit() != null) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < commonData.getRuleAudit().size(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("reason", ((CommonBean) commonData.getRuleAudit().get(i)).getReason());
                    list.add(map);
                }
                reasonAdapter = new SimpleAdapter(mContext, list,
                        R.layout.item_admin_fast, new String[]{"reason"},
                        new int[]{R.id.reason});
            }
            // reasonAdapter is a field, so a list built on an earlier call stays in use when
            // common data is missing this time.
            reasonList.setAdapter(reasonAdapter);
            reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a preset copies its text into the reason field. This position
                    // parameter shadows the row position and indexes the preset list.
                    if (commonData != null) {
                        auditReason.setText(((CommonBean) commonData.getRuleAudit().get(position)).getReason());
                    }
                }
            });
        }

        // 对话框确认
        TextView positiveButton = closeView.findViewById(R.id.positiveButton);
        // The listener is replaced on every show, so confirm always acts on the current row and
        // action.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error before checking again. An empty reason keeps the dialog
                // open and focuses the field.
                auditReason.setError(null);
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("原因不能为空");
                    auditReason.requestFocus();
                } else {
                    closeAction(position, result, auditReason.getText().toString());
                }
            }
        });
        closeDialog.show();
    }

    // 下架/冻结任务
    private SimpleAdapter reasonAdapter;

    /**
     * Posts result and reason as form fields, with the task ID in the query string. The reply is
     * parsed as MessageEntity: a messageval of "login" sends the user to log in; otherwise
     * messagestr is shown in a centered toast, and "success" also closes the dialog and drops the
     * row at position.
     */
    private void closeAction(final int position, String result, String reason) {
        FormBody requestBody = new FormBody.Builder()
                .add("result", result)
                .add("reason", reason).build();
        String url = "http://app.example/plugin.php?id=yz_task:admin&ac=adminAudit&mobile=2&tid=" + taskData.get(position).getTid();
        Request request = new Request.Builder()
                .url(url).post(requestBody).build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A failed request only shows a toast; the dialog stays open so the same reason
                // can be sent again.
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                MessageEntity data = JSON.parseObject(json, MessageEntity.class);
                if (data != null) {
                    if (data.getMessageval().equals("login")) {
                        Jump.login(mContext);
                    } else {
                        Toast toast = Toast.makeText(mContext, data.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        if (data.getMessageval().equals("success")) {
                            // 关闭对话框
                            closeDialog.dismiss();
                            // When taskData is the list object the activity also holds, the row
                            // disappears from the activity's list too, so its item clicks stay
                            // aligned with the rows.
                            taskData.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(mContext, "返回数据为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
