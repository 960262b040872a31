/*
 * Lists contact entries as single-title rows, and tapping a title hands that entry's title and
 * text to Jump.browser. The list is shared between the constructor, updateAdapter and getView, and
 * a null list never replaces it.
 */
package com.telsalia.bull.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.data.ServiceData;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    private Context mContext;
    private List<ServiceData.ContactBean> questionData = new ArrayList<>();

    public QuestionAdapter(Context mContext, List<ServiceData.ContactBean> questionData) {
        this.mContext = mContext;
        // A null list keeps the empty default, so the adapter shows no rows.
        if (questionData != null) this.questionData = questionData;
    }

    public void updateAdapter(List<ServiceData.ContactBean> questionData) {
        if (questionData != null) {
            this.questionData = questionData;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.questionData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private class ViewHolder {
        private TextView title;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder holder;
        // Inflates the row and caches its title view only on first use; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_about_question, null);
            holder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.title.setText(questionData.get(position).getTitle());
        // A new listener is set on every bind and replaces the one from the row's previous item;
        // it captures the final position, so a click opens the entry the row shows now.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jump.browser(mContext, questionData.get(position).getTitle(), questionData.get(position).getText(), null);
            }
        });

        return view;
    }
}
