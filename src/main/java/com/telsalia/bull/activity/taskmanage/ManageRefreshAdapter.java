/*
 * Adapter for the auto-refresh list. Each row shows the task name with a coloured status tag, a
 * line giving reward count, views and points used, and a cancel button. Cancelling posts m=del
 * with the row's tid to the same manage endpoint. On a "success" reply it toasts the server
 * message and removes that row locally, without a reload. The list it holds is the one passed in,
 * so removals change the caller's list too.
 */
package com.telsalia.bull.activity.taskmanage;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageRefreshAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount works when the constructor receives null; a null passed
     * to updateAdapter keeps the previous list.
     */
    private List<TaskRefreshData.RefreshBean> refreshData = new ArrayList<>();
    private Context mContext;

    public ManageRefreshAdapter(Context mContext, List<TaskRefreshData.RefreshBean> list) {
        this.mContext = mContext;
        if (list != null) {
            this.refreshData = list;
        }
    }

    public void updateAdapter(List<TaskRefreshData.RefreshBean> list) {
        if (list != null) {
            this.refreshData = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return refreshData.size();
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
        ViewHolder vh;
        if (convertView == null) {
            // Views are inflated once per recycled row, and their children are cached in a
            // ViewHolder stored as the tag, so later binds skip findViewById.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_refresh, null);
            vh = new ViewHolder();
            vh.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            vh.taskNum = (TextView) convertView.findViewById(R.id.taskNum);
            vh.refreshCancel = (TextView) convertView.findViewById(R.id.refreshCancel);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        StringBuilder builder = new StringBuilder("悬赏：");
        builder.append(refreshData.get(position).getNum()).append(" 个 ，");
        builder.append("浏览：").append(refreshData.get(position).getBrowse()).append(" 次 ，");
        builder.append("消耗：").append(refreshData.get(position).getRefreshCount()).append(" 点");
        vh.taskNum.setText(builder.toString());
        // Status "0" is shown as 刷新中 in green and any other value as 已暂停 in orange. The task name
        // is placed inside the Html.fromHtml input, so any markup in it is interpreted too.
        if (!refreshData.get(position).getStatus().equals("0")) {
            vh.taskTitle.setText(Html.fromHtml("<font color='#ff7f50'>[已暂停] &nbsp</font>" + refreshData.get(position).getTaskName()));
        } else {
            vh.taskTitle.setText(Html.fromHtml("<font color='#4aa54d'>[刷新中] &nbsp</font>" + refreshData.get(position).getTaskName()));
        }

        // The listener is set on every bind, not only on inflation, so a recycled row cancels the
        // item at its current position.
        vh.refreshCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delRefreshAction(position);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView taskTitle, taskNum, refreshCancel;
    }

    //取消刷新
    private void delRefreshAction(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("m", "del");
        // The row object is captured now and removed as an object after the reply, so the same
        // entry is removed even if rows shift while the request is out.
        final TaskRefreshData.RefreshBean bean = refreshData.get(position);
        params.put("tid", bean.getTid());
        NetUtils.post("http://task.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(mContext, errorCode);
            }

            @Override
            public void onSuccess(String data) {
                MessageEntity entity = JSON.parseObject(data, MessageEntity.class);
                if (entity != null) {
                    // A reply whose messageval is not "success" keeps the row and shows the
                    // server's message; a null parse result does nothing.
                    if (entity.getMessageval().equals("success")) {
                        Toast toast = Toast.makeText(mContext, entity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        refreshData.remove(bean);
                        notifyDataSetChanged();
                    } else {
                        NetError.showMsg(mContext, entity.getMessageval(), entity.getMessagestr());
                    }
                }
            }
        });
    }

}
