/*
 * Binds withdrawal orders to list rows and holds a confirmation dialog that approves a single
 * order on the server. getView recycles rows through ViewHolder tags and picks each row's label
 * and colour from the order's status. showOrderDialog builds one non-cancelable dialog on first
 * use and reuses it, rebinding amounts and button listeners for the chosen position. Its positive
 * button calls doApplyAction, which posts the approval and, on a "success" reply, marks the order
 * as status "4", redraws the list and opens PayLogActivity.
 */
package com.telsalia.bull.activity.bank;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.UserProfileData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PayListAdapter extends BaseAdapter {

    /**
     * Rows are read by index from this list; it starts empty and is only replaced by a non-null
     * list, so a null argument keeps the previous rows.
     */
    private List<ExtractOrderData> extractOrderData = new ArrayList<>();
    /**
     * Created together with dialogView on the first showOrderDialog call and reused for every
     * later order.
     */
    private AlertDialog orderDialog;
    private View dialogView;
    /**
     * Must be an Activity whose application is MyApplication, because doApplyAction casts it to
     * reach the user profile.
     */
    private Context mContext;

    public PayListAdapter(Context context, List<ExtractOrderData> extractOrderData) {
        this.mContext = context;
        if (extractOrderData != null) {
            this.extractOrderData = extractOrderData;
        }
    }

    /**
     * Swaps in the caller's list reference and redraws; the activity also calls it after changing
     * a single status so that row is rebound.
     */
    public void updateAdapter(List<ExtractOrderData> extractOrderData) {
        if (extractOrderData != null) {
            this.extractOrderData = extractOrderData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list, so the list view only asks getView for
        // indexes below this size.
        return extractOrderData.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row inflates the item layout and caches its text views in a ViewHolder tag; a
        // recycled row reuses them, so every shown field must be set below for each position or
        // old values would remain.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_pay_list, null);
            holder.orderId = view.findViewById(R.id.orderId);
            holder.userName = view.findViewById(R.id.userName);
            holder.orderPer = view.findViewById(R.id.orderPer);
            holder.orderDay = view.findViewById(R.id.orderDay);
            holder.orderTax = view.findViewById(R.id.orderTax);
            holder.orderState = view.findViewById(R.id.orderState);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Platform "1" shows the payee's real name and any other value shows the platform account
        // number; the platform must not be null because equals is called on it.
        if (extractOrderData.get(i).getPlatform().equals("1")) {
            // 真实姓名显示
            holder.userName.setText("真实姓名: " + extractOrderData.get(i).getPlatformRealname());
        } else {
            // 微信号码显示
            holder.userName.setText("微信号: " + extractOrderData.get(i).getPlatformNumber());
        }

        holder.orderId.setText("成功提现 " + extractOrderData.get(i).getMoney() + " 元");
        holder.orderDay.setText(extractOrderData.get(i).getUid());
        holder.orderTax.setText(extractOrderData.get(i).getPlatformNumber());

        // Status "5" marks an order awaiting review and "4" one that has been taken; every other
        // value is shown as paid, each with its own background.
        switch (extractOrderData.get(i).getStatus()) {
            case "5":
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_start);
                holder.orderState.setText("审核提现");
                break;
            case "4":
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_wait);
                holder.orderState.setText("已经被接");
                break;
            default:
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_end);
                holder.orderState.setText("已经支付");
                break;
        }

        holder.orderState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    // 提现审核窗口
    private void showOrderDialog(final int position) {
        // The dialog view, its holder and the AlertDialog are created together once; later calls
        // fetch the holder from the view's tag.
        final DialogViewHolder holder;
        if (dialogView == null) {
            dialogView = View.inflate(mContext, R.layout.dialog_bank_order, null);
            holder = new DialogViewHolder();
            holder.orderMoney = dialogView.findViewById(R.id.orderMoney);
            holder.orderTax = dialogView.findViewById(R.id.orderTax);
            holder.negativeBtn = dialogView.findViewById(R.id.negativeButton);
            holder.positiveBtn = dialogView.findViewById(R.id.positiveButton);
            dialogView.setTag(holder);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Not cancelable, so the dialog only closes through the negative button or a
            // successful approval.
            builder.setView(dialogView).setCancelable(false);
            orderDialog = builder.create();
        } else {
            holder = (DialogViewHolder) dialogView.getTag();
        }
        // Amount and tax are rebound on every call because the one dialog is shared across orders.
        holder.orderMoney.setText(extractOrderData.get(position).getMoney() + " 元");
        holder.orderTax.setText(extractOrderData.get(position).getTax() + " 元");

        holder.negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderDialog.dismiss();
            }
        });

        // Listeners are replaced each time so the positive button acts on the position passed to
        // this call, not an earlier one.
        holder.positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doApplyAction(position);
            }
        });

        orderDialog.show();
    }

    // 审核提现通过
    private void doApplyAction(final int position) {
        Application application = ((Activity) mContext).getApplication();
        UserProfileData userProfile = ((MyApplication) application).getUserProfile();
        // A missing profile or a member uid of "0" sends the user to login verification instead of
        // posting.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // 设置POST表单数据
            RequestBody requestBody = new FormBody.Builder()
                    .add("czing", "true")
                    .add("formhash", userProfile.getVariables().getFormhash())
                    .build();

            // The order id goes in the query string, while the form carries the flag and the
            // user's formhash.
            Request request = new Request.Builder()
                    .url("http://app.example/plugin.php?id=yz_bank:index&ac=czing&mobile=2&oid=" + extractOrderData.get(position).getOid())
                    .post(requestBody)
                    .build();

            NetUtils.onRequest(request, new NetUtils.OnCallBack() {
                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageEntity obj = JSON.parseObject(response, MessageEntity.class);
                    // The server's message is shown as a centered toast whatever the outcome.
                    Toast toast = Toast.makeText(mContext, obj.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    if (obj.getMessageval().equals("success")) {
                        orderDialog.dismiss();
                        // Status "4" matches the taken label in getView, so the row changes
                        // without reloading from the server.
                        extractOrderData.get(position).setStatus("4");
                        notifyDataSetChanged();
                        // After a successful approval the payment log screen is opened on top.
                        Intent intent = new Intent(mContext, PayLogActivity.class);
                        mContext.startActivity(intent);
                    }
                }
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Jump.loginVerify(mContext);
        }
    }

    public class ViewHolder {
        private TextView orderId;
        private TextView userName;
        private TextView orderPer;
        private TextView orderDay;
        private TextView orderTax;
        private TextView orderState;
    }

    public class DialogViewHolder {
        private TextView orderMoney;
        private TextView orderTax;
        private Button negativeBtn;
        private Button positiveBtn;
    }
}
