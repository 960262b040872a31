/*
 * Binds each CreditData record to a list row that shows the amount, the two UIDs, the text and,
 * when present, its task rewards, along with pass and fail audit buttons. Both buttons open one
 * confirmation dialog, which is built on first use and then reused. Each time it is shown, its
 * message and confirm button are reset for the current mode and row position. Confirming sends an
 * auditCredit request with the mode and the log id. On a "success" code the row is removed from
 * creditsLogs and the list is redrawn. creditsLogs is the list the activity passes in, not a copy,
 * so the activity's appends and this class's removals act on the same object.
 */
package com.telsalia.bull.activity.bank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.admin.TaskCloseActivity;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.TaskRewardData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditAuditAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list so getCount still works when null is passed to the constructor.
     */
    private List<CreditData> creditsLogs = new ArrayList<>();

    /**
     * The view and the dialog are created on the first showConfirmDialog call and shared by all
     * rows after that.
     */
    private View confirmView;
    private AlertDialog confirmDialog;

    /**
     * 每一项布局的引用
     */
    private class ViewHolder {
        private TextView logsTime;
        private TextView logsTitle;
        private TextView logsMoney;
        private TextView logsText;

        private TextView taskTips;
        private LinearLayout taskBox;
        private LinearLayout taskItemBox;

        private TextView btnAuditPass;
        private TextView btnAuditFail;
    }

    /**
     * A null list keeps the default empty list; a non-null list is kept by reference.
     */
    CreditAuditAdapter(Context context, List<CreditData> logsData) {
        mContext = context;
        if (logsData != null) {
            creditsLogs = logsData;
        }
    }

    /**
     * 更新适配器的数据
     */
    public void updateAdapter(List<CreditData> logsData) {
        // Null is ignored, which keeps the current rows and skips the redraw.
        if(logsData != null) {
            creditsLogs = logsData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // 返回数据项数目
        return creditsLogs.size();
    }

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
        // 返回一个View对象 即列表的每一项
        ViewHolder viewHolder;

        // 如果没有缓存的View，则自己创建，如果有的话，则直接拿来重用
        if (convertView == null) {
            // 使用布局加载器将一个item的布局加载进来
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_credit_audit, null);
            viewHolder = new ViewHolder();
            // 绑定各个控件
            viewHolder.logsTime = (TextView) convertView.findViewById(R.id.logsTime);
            viewHolder.logsTitle = (TextView) convertView.findViewById(R.id.logsTitle);
            viewHolder.logsMoney = (TextView) convertView.findViewById(R.id.logsMoney);
            viewHolder.logsText = (TextView) convertView.findViewById(R.id.logsText);
            viewHolder.taskTips = (TextView) convertView.findViewById(R.id.taskTips);
            viewHolder.taskBox = (LinearLayout) convertView.findViewById(R.id.taskBox);
            viewHolder.taskItemBox = (LinearLayout) convertView.findViewById(R.id.taskItemBox);
            viewHolder.btnAuditPass = (TextView) convertView.findViewById(R.id.btnAuditPass);
            viewHolder.btnAuditFail = (TextView) convertView.findViewById(R.id.btnAuditFail);

            // 将该viewHolder保存在以后重用的View对象中
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Money arrives as a string. Positive values are shown in red with "+", zero or negative
        // values in green with "-" and the absolute value, always to two decimals; for example
        // "-3.5" becomes "- 3.50 " followed by the coin name.
        float floatmoney = Float.valueOf(creditsLogs.get(position).getMoney());
        Log.d("tag", "getView: floatmone" + floatmoney);
        if (floatmoney > 0) {
            viewHolder.logsMoney.setTextColor(Color.parseColor("#ff5941"));
            viewHolder.logsMoney.setText("+ " + String.format("%.2f", floatmoney) + " " + creditsLogs.get(position).getCoinname());
        } else {
            viewHolder.logsMoney.setTextColor(Color.parseColor("#6eb75d"));
            viewHolder.logsMoney.setText("- " + String.format("%.2f", Math.abs(floatmoney)) + " " + creditsLogs.get(position).getCoinname());
        }

        if (creditsLogs.get(position).getDateline() == 1) {
            viewHolder.logsTitle.setText("首次任务");
        } else if (creditsLogs.get(position).getDateline() == 2) {
            viewHolder.logsTitle.setText("首次提现");
        }

        int fuid = Integer.valueOf(creditsLogs.get(position).getUid());
        int otherUid = Integer.valueOf(creditsLogs.get(position).getOther());
        // Compares uid and other as integers and marks the title with a red warning when they
        // differ by less than 500. For example, 10020 and 10300 differ by 280 and get the warning,
        // while 10020 and 11000 differ by 980 and get the plain title.
        int uidGap = Math.abs(fuid - otherUid);
        if (uidGap<500) {
            viewHolder.logsTitle.setText(Html.fromHtml("UID: " + creditsLogs.get(position).getUid() + "（<font color='#FF3838'>推荐人，有连号风险！</font>）"));
        } else {
            viewHolder.logsTitle.setText("UID: " + creditsLogs.get(position).getUid() + "（推荐人）");
        }
        viewHolder.logsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.shop(mContext, creditsLogs.get(position).getUid());
            }
        });

        viewHolder.logsText.setText(creditsLogs.get(position).getText());

        // Rows with a non-empty task list show the task box with one inflated item per task; all
        // other rows hide it.
        final List<TaskRewardData> taskList = creditsLogs.get(position).getTask();
        if (taskList != null && taskList.size() > 0) {
            viewHolder.logsTime.setText("UID: " + creditsLogs.get(position).getOther() + " => 新人任务记录");
            // Compares this row's other with the previous row's and adds a red note when they are
            // equal; position 0 has no previous row, so it is skipped.
            if (position > 0) {
                String lastUid = creditsLogs.get(position - 1).getOther();
                if (creditsLogs.get(position).getOther().equals(lastUid)) {
                    viewHolder.logsTime.setText(Html.fromHtml("UID: " + creditsLogs.get(position).getOther() + " => 新人任务记录<font color='#FF3838'>（上方为同一人）</font>"));
                }
            }

            viewHolder.taskTips.setVisibility(View.GONE);
            viewHolder.taskBox.setVisibility(View.VISIBLE);
            // Row views are recycled, so task items left over from an earlier binding must be
            // cleared before new ones are added.
            viewHolder.taskItemBox.removeAllViews();
            for (int i=0; i<taskList.size(); i++) {
                View taskItem = View.inflate(mContext, R.layout.item_credit_audit_task, null);
                LinearLayout item = (LinearLayout) taskItem.findViewById(R.id.item);
                // Each item's click listener captures its own tid, so every task item opens
                // TaskCloseActivity for its own task.
                final String taskID = taskList.get(i).getTid();
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TaskCloseActivity.class);
                        intent.putExtra("taskID", taskID);
                        mContext.startActivity(intent);
                    }
                });

                TextView uid = (TextView) taskItem.findViewById(R.id.uid);
                TextView tid = (TextView) taskItem.findViewById(R.id.tid);
                TextView reward = (TextView) taskItem.findViewById(R.id.reward);
                uid.setText(taskList.get(i).getFuid());
                tid.setText(taskList.get(i).getTid() + "(" + taskList.get(i).getTitle() + ")");
                reward.setText(taskList.get(i).getReward() + "元");
                viewHolder.taskItemBox.addView(taskItem);
            }
        } else {
            viewHolder.logsTime.setText("UID: " + creditsLogs.get(position).getOther() + "（进入查看详情）");
            if (position > 0) {
                String lastUid = creditsLogs.get(position - 1).getOther();
                if (creditsLogs.get(position).getOther().equals(lastUid)) {
                    viewHolder.logsTime.setText(Html.fromHtml("UID: " + creditsLogs.get(position).getOther() + "（进入查看详情）<font color='#FF3838'>（上方为同一人）</font>"));
                }
            }
            viewHolder.taskTips.setVisibility(View.GONE);
            viewHolder.taskBox.setVisibility(View.GONE);
        }
        viewHolder.logsTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.shop(mContext, creditsLogs.get(position).getOther());
            }
        });

        // 通过过审核
        viewHolder.btnAuditPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are set again on every bind, so the captured position always matches
                // the row that the recycled view currently shows.
                showConfirmDialog("pass", position);
            }
        });
        // 审核失败
        viewHolder.btnAuditFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog("fail", position);
            }
        });
        return convertView;
    }

    private void showConfirmDialog(final String mode, final int position) {
        // The cancel button only dismisses the dialog, so it is wired once when the dialog is
        // built.
        if (null == confirmDialog) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            // 取消按钮
            TextView negativeButton = (TextView) confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }

        // The message is rewritten on every show; a mode other than "pass" or "fail" would leave
        // the previous text in place.
        TextView dialogContent = (TextView) confirmView.findViewById(R.id.dialogContent);
        switch (mode) {
            case "pass":
                dialogContent.setText("确认审核通过？");
                break;
            case "fail":
                dialogContent.setText("确认审核失败？");
                break;
        }
        // 确定按钮
        TextView positiveButton = (TextView) confirmView.findViewById(R.id.positiveButton);
        // The confirm listener is replaced on every show so that confirming uses the latest mode
        // and position, not the ones from the first build.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creditAuditAction(mode, position);
            }
        });
        confirmDialog.show();
    }

    private void creditAuditAction(final String mode, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("m", mode);
        // m is the mode passed in from the buttons ("pass" or "fail"), and lid identifies the
        // record by its log id.
        map.put("lid", creditsLogs.get(position).getLogid());

        String url = "http://bank.example/plugin.php?id=yz_bank:index&ac=auditCredit&mobile=2";

        NetUtils.get(url, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String alertMsg) {}
            @Override
            public void onSuccess(String responseString) {
                ResponseBean result = JSON.parseObject(responseString, ResponseBean.class);
                if (result != null) {
                    String code = result.getCode();
                    String msg = result.getMsg();
                    // Only "success" removes the row at the captured position, redraws and closes
                    // the dialog. Any other code is reported through NetError.showMsg and the
                    // dialog stays open so the user can retry.
                    if (code.equals("success")) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        creditsLogs.remove(position);
                        notifyDataSetChanged();
                        if(confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    } else {
                        NetError.showMsg(mContext, code, msg);
                    }
                }
            }
            @Override
            public void onFailure(int alertMsg) {
                // A network failure shows the error and leaves both the row and the dialog in
                // place.
                NetError.showError(mContext, alertMsg);
            }
        });
    }
}
