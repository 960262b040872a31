/*
 * Shows a paged list of credit records fetched from a plugin endpoint, filtered by the mode and
 * uid passed through newInstance, and lets group-1 users act on rows. onCreateView reads the
 * arguments and finds the views, then onActivityCreated wires the listeners and starts the first
 * load. getData posts the request, and setAdapter merges each page into creditData. A
 * recharge-mode tap opens a confirm dialog whose positive button runs adminRecharge. In other
 * modes, task or withdrawal rows open AdminFastActivity with an ID parsed from the row text. page
 * and realPosition are shared between these callbacks.
 */
package com.telsalia.bull.activity.bank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskadmin.AdminFastActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditFragment extends Fragment {

    private Context mContext;
    private ListView creditList;
    /**
     * Backing list shared with the adapter: replaced on page 1 and appended to on later pages. It
     * is null when a load returned nothing.
     */
    private List<CreditData> creditData;
    private CreditAdapter creditAdapter;
    private View confirmView;
    private AlertDialog confirmDialog;

    private SwipeRefreshView swipeRefresh;
    /**
     * One-based page number appended to the request query. Load-more increments it first, and
     * setAdapter rolls it back when the page comes back empty.
     */
    private int page = 1;
    /**
     * "recharge" selects the admin recharge log. Any other value is forwarded to the server as the
     * mode parameter, and null disables row taps.
     */
    private String mode;
    private String uid;

    /**
     * Index of the last tapped row. It is stored before the dialog opens because adminRecharge
     * reads it later, when the user confirms.
     */
    private int realPosition;

    public CreditFragment() {}
    //实例化,取得参数
    public static CreditFragment newInstance(String mode, String uid) {
        Bundle args = new Bundle();
        args.putString("mode", mode);
        args.putString("uid", uid);
        CreditFragment fragment = new CreditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        // 取得参数
        Bundle mArgs = getArguments();
        // Without arguments, mode and uid stay null.
        if (mArgs != null) {
            mode = mArgs.getString("mode");
            uid = mArgs.getString("uid");
        }
        //加载布局
        View view = View.inflate(mContext, R.layout.fragment_credit, null);
        creditList = (ListView) view.findViewById(R.id.creditList);
        //集成刷新控件
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        creditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Set before any checks so the confirm callback refers to this row, not to one
                // tapped earlier.
                realPosition = position;
                if (mode != null) {
                    UserProfileData userData = Function.getUserProfile(mContext);
                    //只对管理员有效
                    if (userData != null && userData.getVariables().getGroupid().equals("1")) {
                        if (mode.equals("recharge")) { //管理员充值
                            //未充值的记录
                            if (creditData.get(realPosition).getStatus().equals("1")) {
                                showConfirmDialog();
                            }
                        } else { //积分记录
                            //显示悬赏任务或悬赏提现的订单
                            if (creditData.get(realPosition).getTitle().equals("悬赏任务") ||
                                    creditData.get(realPosition).getTitle().equals("悬赏提现")) {
                                Intent selectedAct = new Intent(mContext, AdminFastActivity.class);
                                if (creditData.get(realPosition).getContext() != null &&
                                        !creditData.get(realPosition).getContext().isEmpty()) {
                                    // Takes the text after the first colon and cuts the ID from
                                    // its front. For "x:42审核通过" this gives "42审核通过", then "42",
                                    // which is sent as preID.
                                    String[] preSplit = creditData.get(realPosition).getContext().split(":");
                                    if (preSplit.length > 1) { //如果无审核号会出错
                                        //保存预展示的审核号
                                        String[] split;
                                        if (creditData.get(realPosition).getTitle().equals("悬赏任务")) {
                                            split = preSplit[1].split("审核");
                                        } else {
                                            split = preSplit[1].split("，");
                                        }
                                        // Java's split drops trailing empty strings, so text like
                                        // "x:42审核" yields a single element and no preID is added.
                                        if (split.length > 1) { //如果无审核号会出错
                                            selectedAct.putExtra("preID", split[0]);
                                        }
                                    }
                                }
                                //保存风控用户
                                selectedAct.putExtra("riskUser", uid);
                                startActivity(selectedAct);
                            }
                        }
                    }
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the list instead of appending.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the fetch so the request asks for the next page.
                page++;
                getData();
            }
        });
        swipeRefresh.setFooterBackground("#ffffff");
        // A non-null adapter means an earlier load in this fragment instance finished, so a
        // recreated view reuses it instead of fetching again.
        if (creditAdapter == null) {
            getData(); //首次运行
        } else {
            //放置旧数据
            creditList.setAdapter(creditAdapter);
            if (creditData == null || creditData.size() == 0) {
                //保存状态(显示无数据)
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    private void getData() {
        Log.d("tips", "CreditFragment: mode=" + mode);
        Map<String, String> params = new HashMap<>();
        String address;
        // uid is sent only when one was supplied, so the server otherwise uses its own default
        // user.
        if (uid != null) {
            params.put("uid", uid);
        }
        // Recharge mode uses a different action and sends "gm" as the mode instead of forwarding
        // the field.
        if (mode.equals("recharge")) { //管理员充值
            params.put("mode", "gm");
            address = "http://cat.example/plugin.php?id=yz_bank:index&ac=czLog&mobile=2&page=" + page;
        } else { //积分记录
            params.put("mode", mode);
            address = "http://cat.example/plugin.php?id=yz_bank:index&ac=credit&page=" + page;
        }
        NetUtils.post(address, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                // The response is parsed as a JSON array of CreditData. A null result is handled
                // by setAdapter the same way as an empty one.
                setAdapter(JSON.parseArray(response, CreditData.class));
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
                // Passing null on failure still lets the first load create the adapter and mark
                // the list as ended.
                setAdapter(null);
            }
        });
    }

    //设置适配器
    private void setAdapter(List<CreditData> newCreditData) {
        // The first result builds the adapter whatever the page value. An empty first result marks
        // the list as ended so the footer stops offering more.
        if (creditAdapter == null) {
            creditData = newCreditData;
            creditAdapter = new CreditAdapter(mContext, newCreditData);
            creditList.setAdapter(creditAdapter);
            //保存状态
            if (newCreditData == null || newCreditData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // A page-1 result replaces the list and stops the pull-to-refresh spinner. Load end is
            // reopened only when rows came back.
            if (page == 1) {
                creditData = newCreditData;
                creditAdapter.updateAdapter(newCreditData);
                if (newCreditData != null && newCreditData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (newCreditData != null && newCreditData.size() > 0) {
                    // Appends in place and passes the merged list, so the adapter always holds
                    // every page loaded so far.
                    creditData.addAll(newCreditData);
                    creditAdapter.updateAdapter(creditData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty page undoes the increment. For example, an empty page 3 sets page
                    // back to 2, so the next load-more asks for 3 again.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // The load-more spinner stops whether or not new rows arrived.
                swipeRefresh.setLoading(false);
            }
        }
    }

    //显示确认人工充值框
    private void showConfirmDialog() {
        // The dialog and its view are built once and reused. The cancel button only dismisses it.
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = (TextView) confirmView.findViewById(R.id.negativeButton);
            //取消按钮
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView)
                    .setCancelable(false).create();
        }
        //显示措辞
        TextView dialogContent = (TextView) confirmView.findViewById(R.id.dialogContent);
        dialogContent.setText("确认人工补单？");
        //确认按钮
        TextView positiveButton = (TextView) confirmView.findViewById(R.id.positiveButton);
        // Reattached on every show. It calls adminRecharge, which reads realPosition when the
        // button is pressed.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adminRecharge();
            }
        });
        confirmDialog.show();
    }

    //人工补单
    private void adminRecharge() {
        Map<String, String> params = new HashMap<>();
        // The order to complete is taken from the tapped row's other field.
        params.put("orderID", creditData.get(realPosition).getOther());
        NetUtils.get("http://cat.example/plugin.php?id=yz_bank:index&ac=czgm&mobile=2", params,
                new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {
                    }

                    @Override
                    public void onSuccess(String response) {
                        MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                        if (messageEntity != null) {
                            // Only "success" closes the dialog and reloads from page 1. The server
                            // message is toasted in every case, so a refused request leaves the
                            // dialog open.
                            if (messageEntity.getMessageval().equals("success")) {
                                confirmDialog.dismiss();
                                page = 1;
                                getData(); //刷新数据
                            }
                            Function.toast(mContext, messageEntity.getMessagestr());
                        }
                    }

                    @Override
                    public void onFailure(int error) {
                        // On a network error the dialog stays open so the user can retry or
                        // cancel.
                        NetError.showError(mContext, error);
                    }
                });
    }

}
