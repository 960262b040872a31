/*
 * Shows one row per customer-service contact from a ServiceData.DataBean, and sets each row's
 * button look and click result from one shared on-duty flag. The constructor and updateRecycler
 * both go through setData, which replaces the contact list, work and time together, so the rows
 * and the flag always come from the same bean. onBindViewHolder reads the flag at bind time. On
 * duty, a tap opens ShopInfoActivity in service mode for that contact; off duty, it shows the
 * working hours in a dialog or falls back to a toast.
 */
package com.telsalia.bull.activity.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.shop.ShopInfoActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系客服列表（ServiceActivity）：每行一位客服，上班时点击进入客服主页留言联系，下班时提示工作时间。
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    private final Context mContext;
    /**
     * Never null, because setData puts in an empty list when the bean or its contact list is null,
     * so getItemCount and get(position) need no null check.
     */
    private List<ServiceData.ContactBean> contactList = new ArrayList<>();
    /**
     * Applies to the whole adapter, not to each contact. Only the exact string "1" counts as on
     * duty, so null, "0" or " 1" show every row as off duty.
     */
    private String work;
    /**
     * Off-duty text shown in a dialog when it is non-empty; when it is null or empty, the click
     * falls back to a toast instead.
     */
    private String time;

    public ServiceAdapter(Context context, ServiceData.DataBean data) {
        mContext = context;
        setData(data);
    }

    public void updateRecycler(ServiceData.DataBean data) {
        setData(data);
        // Every row is redrawn because setData may change the duty flag, and that flag affects all
        // rows, not only the contacts.
        notifyDataSetChanged();
    }

    private void setData(ServiceData.DataBean data) {
        if (data != null && data.getContact() != null) {
            contactList = data.getContact();
        } else {
            contactList = new ArrayList<>();
        }
        work = data != null ? data.getWork() : null;
        time = data != null ? data.getTime() : null;
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_service, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        final ServiceData.ContactBean contact = contactList.get(position);
        holder.title.setText(contact.getTitle());
        if (contact.getText() != null && !contact.getText().isEmpty()) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(Tools.htmlText(contact.getText()));
        } else {
            holder.text.setVisibility(View.GONE);
        }

        // Stored as a final local, so the click listener keeps the duty state from this bind. A
        // later updateRecycler only reaches the listener once notifyDataSetChanged rebinds the
        // row.
        final boolean onWork = "1".equals(work);
        if (onWork) {
            holder.btn.setBackgroundResource(R.drawable.button_new_user);
            holder.btn.setTextColor(Color.parseColor("#ffffff"));
            // A null or empty action falls back to the default label, so a contact with action ""
            // still gets a readable button.
            holder.btn.setText(contact.getAction() != null && !contact.getAction().isEmpty() ? contact.getAction() : "联系TA");
        } else {
            holder.btn.setBackgroundResource(R.drawable.gray_radius_gradient20);
            holder.btn.setTextColor(Color.parseColor("#666666"));
            holder.btn.setText("已经下班");
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onWork) {
                    // 上班：进入客服主页，右上角联系
                    Intent intent = new Intent(mContext, ShopInfoActivity.class);
                    intent.putExtra("mode", "service");
                    // The contact's number goes out as the touid extra and its title as nickname,
                    // and ShopInfoActivity is opened with mode "service".
                    intent.putExtra("touid", contact.getNumber());
                    intent.putExtra("nickname", contact.getTitle());
                    mContext.startActivity(intent);
                } else if (time != null && !time.isEmpty()) {
                    Dialog.showTipsDialog(mContext, "非工作时间", time, Gravity.CENTER);
                } else {
                    Dialog.toast(mContext, "非上班时间，请稍后再联系客服！");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * Holds the four views of item_service. Clicks are set on the whole row (item), so taps
     * anywhere in the row count, not only on the button.
     */
    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout item;
        private final TextView title;
        private final TextView text;
        private final TextView btn;

        ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            btn = itemView.findViewById(R.id.btn);
        }
    }
}
