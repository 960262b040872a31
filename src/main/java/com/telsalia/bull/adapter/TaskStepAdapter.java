/*
 * List adapter for the steps of a task being posted, where each row shows a label for the step's
 * type and a remove control. getView maps the step_type string to a fixed display label. It also
 * wires the remove control to delete that step from the list and refresh. The list is held by
 * reference and exposed through getMap, so removals made from rows are visible to whoever passed
 * in or reads the list.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.union.TaskStepData;

import java.util.ArrayList;
import java.util.List;

public class TaskStepAdapter extends BaseAdapter {
    private final Context mContext;
    private List<TaskStepData> mapList = new ArrayList<>();

    public TaskStepAdapter(Context context, List<TaskStepData> data) {
        mContext = context;
        if (data != null) {
            mapList = data;
        }
    }

    public void updateAdapter(List<TaskStepData> data) {
        if (data != null) {
            this.mapList = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list rather than a copy, so it reflects steps removed from rows.
     */
    public List<TaskStepData> getMap() {
        return mapList;
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_task_post_step, null);
            viewHolder.stepTypeName = view.findViewById(R.id.stepTypeName);
            viewHolder.subStep = view.findViewById(R.id.subStep);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String step_type = mapList.get(i).getStep_type();
        // step_type must not be null, because a switch on a String throws NullPointerException for
        // null.
        switch (step_type) {
            case "collectInfo":
                viewHolder.stepTypeName.setText("收集信息");
                break;
            case "collectPic":
                viewHolder.stepTypeName.setText("收集截图");
                break;
            case "setPic":
                viewHolder.stepTypeName.setText("图文说明");
                break;
            case "setCode":
                viewHolder.stepTypeName.setText("传二维码");
                break;
            case "setUrl":
                viewHolder.stepTypeName.setText("输入网址");
                break;
            case "setApplet":
                viewHolder.stepTypeName.setText("微信程序");
                break;
            // Both copyData and setData fall through to the same label.
            case "copyData":
            case "setData":
                viewHolder.stepTypeName.setText("复制数据");
                break;
            // An unrecognized type sets no text, so the label keeps whatever it held before.
            default:
                break;
        }
        // Each bind replaces the listener with one that captures index i. After a removal,
        // notifyDataSetChanged rebinds the rows, so every listener gets its new position. For
        // example, with steps A, B, C, removing index 0 leaves B, C, and B's row is rebound with i
        // = 0.
        viewHolder.subStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapList.remove(i);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Filled once per inflated row and kept as its tag for reuse.
     */
    public static class ViewHolder {
        private TextView stepTypeName;
        private ImageView subStep;
    }


}
