/*
 * Binds each of the user's store app entries to a list row and wires the row's three tappable
 * areas to server calls. setItemValue first resets the row, then picks labels, colors and visible
 * controls from the item's status string. A null status is an unpaid template, "1" to "6" are
 * fixed states, and any other value goes to the default branch, which formats it as a timestamp
 * and shows the expired state. The edit area opens PostStoreActivity, the status area switches
 * listing between "1" and "2", and the cancel area renews, cancels publishing or deletes. After a
 * successful call, the handler either changes the item's status in place and redraws the list, or
 * removes the row.
 */
package com.telsalia.bull.activity.store;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.adapter.CommonAdapter;
import com.telsalia.bull.adapter.CommonViewHolder;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every row uses the item_store_my_store layout. The click handlers change the bound item object
 * directly and then ask the adapter to redraw, so the row follows the server's new state without a
 * reload.
 */
public class MyStoreAdapter extends CommonAdapter<StoreData.DataBean> {
    public MyStoreAdapter(Context mContext, List<StoreData.DataBean> datas) {
        super(mContext, datas, R.layout.item_store_my_store);
    }

    @Override
    protected void setItemValue(CommonViewHolder holder, final StoreData.DataBean data, final int position) {
        // Puts every view that a branch may toggle back into one known state before the status
        // switch, so each branch only shows what it needs. If a holder's views are reused for
        // another item, this stops them keeping the previous item's visibility.
        holder.show(R.id.statusBox);
        holder.hide(R.id.cancelBox);
        holder.hide(R.id.isOpen);
        holder.hide(R.id.isPause);
        holder.hide(R.id.isCancel);
        holder.hide(R.id.isDelete);
        holder.hide(R.id.isPay);
        holder.setPicasso(R.id.logo, data.getLogo());
        holder.setText(R.id.name, data.getApp_name());
        holder.setText(R.id.simple, data.getSimple());
        // Creation time is the default date text. Statuses "1", "2" and "5" and the timestamp
        // branch overwrite it.
        holder.setText(R.id.date, "创建时间：" + data.getCreate_time());
        holder.setText(R.id.editText, "编辑信息");

        // A null status cannot go into a string switch without a NullPointerException, so it is
        // handled in the else branch instead.
        if (data.getStatus() != null) {
            switch (data.getStatus()) {
                case "1":
                    holder.setText(R.id.date, "到期时间：" + data.getExpire_time());
                    holder.setText(R.id.payStatus, "已经上架", "#ffffff");
                    holder.setBackgroundResource(R.id.payStatus, R.drawable.store_user_radius40);
                    holder.show(R.id.isPause);
                    holder.setText(R.id.openPause, "暂停展示");
                    // A non-null audit version id other than "0" switches the edit label to the
                    // under-review text. For example, "0" or null keeps the edit-info label.
                    if (data.getAudit_app_version_id() != null && !data.getAudit_app_version_id().equals("0")) {
                        holder.setText(R.id.editText, "正在审核");
                    } else {
                        holder.setText(R.id.editText, "编辑信息");
                    }
                    break;
                case "2":
                    holder.setText(R.id.date, "到期时间：" + data.getExpire_time());
                    holder.setText(R.id.payStatus, "暂停当中", "#ffffff");
                    holder.setBackgroundResource(R.id.payStatus, R.drawable.store_user_radius40);
                    holder.show(R.id.isOpen);
                    holder.setText(R.id.openPause, "上架展示");
                    if (data.getAudit_app_version_id() != null && !data.getAudit_app_version_id().equals("0")) {
                        holder.setText(R.id.editText, "正在审核");
                    } else {
                        holder.setText(R.id.editText, "编辑信息");
                    }
                    break;
                // Status "3" hides the listing toggle and shows the renew control in the cancel
                // area. The cancel handler below maps "3" to payAction.
                case "3":
                    holder.hide(R.id.statusBox);
                    holder.show(R.id.cancelBox);
                    holder.show(R.id.isPay);
                    holder.setText(R.id.cancelText, "立即续费");
                    holder.setText(R.id.payStatus, "等待续费", "#413838");
                    holder.setBackgroundResource(R.id.payStatus, R.drawable.store_button_pay_radius30);
                    break;
                // Status "4" keeps the status area visible. Its click handler only shows a tip for
                // "4" and never calls the server.
                case "4":
                    holder.show(R.id.isOpen);
                    holder.setText(R.id.openPause, "上架展示");
                    holder.setText(R.id.payStatus, "等待审核", "#413838");
                    holder.setBackgroundResource(R.id.payStatus, R.drawable.store_button_pay_radius30);
                    break;
                case "5":
                    // The label here reads as a review time, but the value comes from create_time.
                    holder.setText(R.id.date, "审核时间：" + data.getCreate_time());
                    holder.setText(R.id.payStatus, "审核失败", "#ffffff");
                    holder.setBackgroundResource(R.id.payStatus, R.drawable.red_radius20);
                    holder.hide(R.id.statusBox);
                    holder.show(R.id.cancelBox);
                    holder.show(R.id.isCancel);
                    holder.setText(R.id.cancelText, "取消发布");
                    break;
                case "6":
                    holder.hide(R.id.statusBox);
                    holder.show(R.id.cancelBox);
                    holder.show(R.id.isDelete);
                    holder.setText(R.id.cancelText, "删除应用");
                    holder.setText(R.id.payStatus, "违规冻结", "#ffffff");
                    holder.setBackgroundResource(R.id.payStatus, R.drawable.red_radius20);
                    break;
                // The status itself is passed to Function.timestampFormat with the pattern shown.
                // The row then offers delete in the cancel area and republish in the edit area.
                default:
                    holder.setText(R.id.date, "过期时间：" + Function.timestampFormat("yyyy-MM-dd HH:mm:ss", data.getStatus()));
                    holder.setText(R.id.payStatus, "已经过期", "#cccccc");
                    holder.setBackgroundResource(R.id.payStatus, R.drawable.grayer_radius20);
                    holder.hide(R.id.statusBox);
                    holder.show(R.id.cancelBox);
                    holder.show(R.id.isDelete);
                    holder.setText(R.id.cancelText, "删除应用");
                    holder.setText(R.id.editText, "重新发布");
            }
        } else {
            // An item with no status shows the awaiting-payment state. Its cancel area deletes the
            // template, and its edit area reads pay-and-publish.
            holder.setText(R.id.payStatus, "等待支付", "#413838");
            holder.setBackgroundResource(R.id.payStatus, R.drawable.store_button_pay_radius30);
            holder.hide(R.id.statusBox);
            holder.show(R.id.cancelBox);
            holder.show(R.id.isDelete);
            holder.setText(R.id.cancelText, "删除模板");
            holder.setText(R.id.editText, "支付并发布");
        }

        holder.onClick(R.id.editBox, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole item goes to the editor as JSON under "appJson". Only the "mode" extra
                // differs between the branches below.
                Intent intent = new Intent(mContext, PostStoreActivity.class);
                intent.putExtra("appJson", JSON.toJSONString(data));
                // An item with no status has never been published, so the editor opens in post
                // mode.
                if (data.getStatus() == null) {
                    intent.putExtra("mode", "post");
                    mContext.startActivity(intent);
                } else {
                    // Status "6" is blocked here with a toast, and the status handler blocks it
                    // the same way.
                    if (data.getStatus().equals("6")) {
                        Dialog.toast(mContext, "不支持操作！");
                    } else {
                        // 状态大于999时为过期时间戳，按重新发布处理
                        if (Integer.parseInt(data.getStatus()) > 999) {
                            intent.putExtra("mode", "post");
                        } else {
                            // Status must be numeric at this point, because parseInt throws on
                            // anything else. For example, "1" or "5" opens edit mode, while a
                            // timestamp such as "1000" opens post mode.
                            intent.putExtra("mode", "edit");
                        }
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        holder.onClick(R.id.statusBox, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null status does nothing here. That row also hides the status area.
                if (data.getStatus() != null) {
                    switch (data.getStatus()) {
                        case "3":
                            Dialog.showTipsDialog(mContext, "上架提示", "续费成功后，立即上架展示", Gravity.CENTER);
                            break;
                        case "4":
                            Dialog.showTipsDialog(mContext, "上架提示", "审核成功后，自动上架展示", Gravity.CENTER);
                            break;
                        case "6":
                            Dialog.toast(mContext, "不支持操作！");
                            break;
                        // Only "1" asks to pause and sends "2". Any other status that reaches
                        // here, such as "2", asks to show and sends "1".
                        default:
                            String message = "确认展示？";
                            String statusChange = "1";
                            if (data.getStatus().equals("1")) {
                                statusChange = "2";
                                message = "确认暂停？";
                            }
                            // statusChange is reassigned above, so it is not effectively final.
                            // The anonymous listener needs this final copy to capture it.
                            final String finalStatusChange = statusChange;
                            Dialog.showConfirmDialog(mContext, message, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    changeStatusAction(finalStatusChange);
                                }
                            });
                    }
                }
            }

            // Posts the item's app_id and target status to the operate endpoint. The result comes
            // back asynchronously through the listener.
            private void changeStatusAction(final String finalStatusChange) {
                Map<String, String> args = new HashMap<>();
                args.put("app_id", data.getApp_id());
                args.put("status", finalStatusChange);
                NetUtils.post("http://api.storeapp.example/member/store/operate", args, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String requestUrl) {
                    }

                    @Override
                    public void onFailure(int code) {
                        NetError.showError(mContext, code);
                    }

                    @Override
                    public void onSuccess(String result) {
                        MsgResult msgResult = JSON.parseObject(result, MsgResult.class);
                        // Only a response code of 200 closes the confirm dialog and updates the
                        // item. Other codes and transport failures are shown through NetError.
                        if (msgResult.getCode() == 200) {
                            Dialog.hideConfirmDialog();
                            Dialog.toast(mContext, msgResult.getMsg());
                            // Writing the new status into the bound item and calling
                            // notifyDataSetChanged rebinds the row. For example, "1" becomes "2"
                            // and the row flips from the listed state to the paused state.
                            data.setStatus(finalStatusChange);
                            notifyDataSetChanged();
                        } else {
                            NetError.showError(mContext, msgResult.getCode(), msgResult.getMsg());
                        }
                    }
                });
            }
        });

        holder.onClick(R.id.cancelBox, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the confirm text with the same mapping the confirm handler uses below.
                // null gives delete template, "3" gives renew, "5" gives cancel publishing, and
                // every other status gives delete app.
                String message = data.getStatus() != null ?
                        data.getStatus().equals("3") ?
                                "确认续费？" :
                                data.getStatus().equals("5") ?
                                        "确认取消发布？" :
                                        "确认删除应用？" :
                        "确认删除模板？";
                Dialog.showConfirmDialog(mContext, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status is read again when the user confirms, not when the dialog
                        // opens. It cannot change in between unless another handler updates the
                        // same item.
                        if (data.getStatus() != null) {
                            if (data.getStatus().equals("3")) {
                                payAction();
                            } else if (data.getStatus().equals("5")) {
                                cancelAction();
                            } else {
                                // The delete endpoint is told which kind of entry to remove. Mode
                                // "1" is a published app, and mode "2" below is an unpaid template
                                // with a null status.
                                deleteAction("1");
                            }
                        } else {
                            deleteAction("2");
                        }
                    }
                });
            }

            // Sends only app_id to the cancel endpoint. On success the item stays in the list with
            // a new status.
            private void cancelAction() {
                Map<String, String> args = new HashMap<>();
                args.put("app_id", data.getApp_id());
                NetUtils.post("http://api.storeapp.example/member/store/cancel", args, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String requestUrl) {
                    }

                    @Override
                    public void onFailure(int code) {
                        NetError.showError(mContext, code);
                    }

                    @Override
                    public void onSuccess(String result) {
                        MsgResult msgResult = JSON.parseObject(result, MsgResult.class);
                        if (msgResult.getCode() == 200) {
                            Dialog.toast(mContext, msgResult.getMsg());
                            Dialog.hideConfirmDialog();
                            // "999" matches no fixed case, so the rebind takes the default branch
                            // and the row shows the expired state with delete. In the edit
                            // handler, parseInt gives 999, which is not greater than 999, so the
                            // editor opens in edit mode.
                            data.setStatus("999");
                            notifyDataSetChanged();
                        } else {
                            NetError.showError(mContext, msgResult.getCode(), msgResult.getMsg());
                        }
                    }
                });
            }

            // Sends app_id to the renew endpoint. A successful renewal sets status "1", so the row
            // redraws in the listed state.
            private void payAction() {
                Map<String, String> args = new HashMap<>();
                args.put("app_id", data.getApp_id());
                NetUtils.post("http://api.storeapp.example/member/store/renew", args, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String requestUrl) {
                    }

                    @Override
                    public void onFailure(int code) {
                        NetError.showError(mContext, code);
                    }

                    @Override
                    public void onSuccess(String result) {
                        MsgResult msgResult = JSON.parseObject(result, MsgResult.class);
                        if (msgResult.getCode() == 200) {
                            Dialog.toast(mContext, msgResult.getMsg());
                            Dialog.hideConfirmDialog();
                            data.setStatus("1");
                            notifyDataSetChanged();
                        } else {
                            NetError.showError(mContext, msgResult.getCode(), msgResult.getMsg());
                        }
                    }
                });
            }

            // Sends the mode and app_id to the delApp endpoint. Unlike the other actions, success
            // removes the row instead of changing its status.
            private void deleteAction(String mode) {
                Map<String, String> args = new HashMap<>();
                args.put("mode", mode);
                args.put("app_id", data.getApp_id());
                NetUtils.post("http://api.storeapp.example/member/store/delApp", args, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String requestUrl) {
                    }

                    @Override
                    public void onFailure(int code) {
                        NetError.showError(mContext, code);
                    }

                    @Override
                    public void onSuccess(String result) {
                        MsgResult msgResult = JSON.parseObject(result, MsgResult.class);
                        if (msgResult.getCode() == 200) {
                            Dialog.toast(mContext, msgResult.getMsg());
                            Dialog.hideConfirmDialog();
                            // Removes the row at the position captured when this item was bound,
                            // not at a position looked up again at response time.
                            removeAdapter(position);
                        } else {
                            NetError.showError(mContext, msgResult.getCode(), msgResult.getMsg());
                        }
                    }
                });
            }
        });
    }
}
