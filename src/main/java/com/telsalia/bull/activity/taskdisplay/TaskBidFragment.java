/*
 * Shows one tab's bid list with pull-to-refresh and load-more paging. getBidData posts the current
 * page to an endpoint chosen by the order key, and setAdapter either creates the adapter, replaces
 * the list on page 1, or appends later pages. On the "昨日竞价" tab, tapping a filled slot opens its
 * task. On the other tabs a tap starts ManageTaskActivity to pick a task, and the returned task
 * becomes selectedTask. On "今日竞价" a price dialog then validates the bid against the host
 * activity's minimum raise and calls biddingAction. Otherwise biddingChange moves an existing bid
 * to the picked task. realPosition and selectedTask are set before these steps and read by every
 * later callback, and both successful requests patch the tapped row locally through
 * applySelectedTask.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TaskBidFragment extends Fragment {

    /**
     * This is the host activity. The bid dialog casts it to TaskBidActivity, so the fragment must
     * be hosted there.
     */
    private Context mContext;

    /**
     * Pages are 1-based. Refresh resets to 1 and load-more increments. A failed page or an empty
     * page moves the number back by one.
     */
    private int page = 1;
    /**
     * This is the index of the last tapped row. The result callback, the bid dialog and both
     * requests all act on this row.
     */
    private int realPosition;
    private String order = "今日竞价";
    /**
     * The dialog and its view are built once. Its texts and the confirm listener are bound again
     * on every show.
     */
    private AlertDialog biddingDialog;
    private View biddingView;
    /**
     * After the first page this is the same list object the adapter holds, so appending here
     * changes the adapter's data.
     */
    private List<TaskBidData.DataBean> taskBidData;
    private TaskBidAdapter taskBidAdapter;
    private ListView bidList;
    private SwipeRefreshView swipeRefresh;

    /**
     * The order key is stored in the arguments Bundle, which the framework restores when it
     * recreates the fragment.
     */
    public static TaskBidFragment newInstance(String order) {
        Bundle bundle = new Bundle();
        bundle.putString("order", order);
        TaskBidFragment fragment = new TaskBidFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the "今日竞价" default is kept.
            order = bundle.getString("order");
        }
        View view = View.inflate(mContext, R.layout.fragment_task_bid, null);
        bidList = view.findViewById(R.id.bidList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The result is used only when all of these hold: the result is RESULT_OK, it carries a
        // taskJson extra, and the list has loaded. The parsed task becomes selectedTask before the
        // next step runs.
        manageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String taskJson = data.getStringExtra("taskJson");
                        if (taskJson == null || taskBidData == null) return;
                        TaskListData.ListBean listBean = JSON.parseObject(taskJson, TaskListData.ListBean.class);
                        selectedTask = listBean;
                        // "昨日竞价" never launches the picker, so the else branch serves the "我的竞价"
                        // tab.
                        if (order.equals("今日竞价")) {
                            showBiddingDialog();
                        } else {
                            biddingChange();
                        }
                    }
                }
            }
        });
        bidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored so the launcher result and the later requests know which
                // row to act on.
                realPosition = position;
                switch (order) {
                    case "昨日竞价":
                        // Empty slots (uid null or "0") ignore the tap on this tab.
                        if (taskBidData.get(realPosition).getUid() == null
                                || taskBidData.get(realPosition).getUid().equals("0")) return;
                        Jump.taskView(mContext, taskBidData.get(realPosition).getTask_id());
                        break;
                    // The "今日竞价" and "我的竞价" tabs go to the task picker in select mode. The extras
                    // tell that screen the request comes from bidding.
                    default:
                        Intent intent = new Intent(mContext, ManageTaskActivity.class);
                        intent.putExtra("mode", "selectTask");
                        intent.putExtra("from", "bidding");
                        manageLauncher.launch(intent);
                        break;
                }
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from the first page. setAdapter then replaces the list
                // instead of appending.
                page = 1;
                getBidData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getBidData();
            }
        });
        getBidData();
    }

    /**
     * Sends the current page, plus parameters that depend on the tab. "我的竞价" uses a different
     * endpoint and sends the page only.
     */
    private void getBidData() {
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        String url;
        switch (order) {
            case "昨日竞价":        // 昨日
                param.put("type", "show");
                param.put("seat", "all");
                url = "http://api.service.example/member/common/bid";
                break;
            case "今日竞价":        // 今日
                param.put("type", "bid");
                url = "http://api.service.example/member/common/bid";
                break;
            case "我的竞价":        // 竞价记录
                url = "http://api.service.example/member/ad/logPage";
                break;
            default:
                url = "http://api.service.example/member/common/bid";
                break;
        }
        NetUtils.onDisposeListener listener = new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
                // When a later page fails, the loading indicator stops and the page number is
                // rolled back, so the next load-more asks for the same page again. For example, a
                // failed page 3 sets page back to 2. For a first page, or before any adapter
                // exists, setAdapter(null) empties the list and shows the empty state.
                if (taskBidAdapter != null && page > 1) {
                    swipeRefresh.setLoading(false);
                    page--;
                } else {
                    setAdapter(null);
                }
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                TaskBidData bidData = JSON.parseObject(response, TaskBidData.class);
                if (bidData.getCode() == 200) {
                    setAdapter(bidData.getData());     // 适配列表项
                } else {
                    // A non-200 code shows the server message and leaves the list unchanged.
                    NetError.showError(mContext, bidData.getCode(), bidData.getMsg());
                }
            }
        };
        NetUtils.post(url, param, listener);
    }

    private void setAdapter(List<TaskBidData.DataBean> data) {
        // The first response creates the adapter. If data is null, the adapter keeps its own empty
        // list while taskBidData stays null.
        if (taskBidAdapter == null) {
            taskBidData = data;
            taskBidAdapter = new TaskBidAdapter(mContext, data, order);
            bidList.setAdapter(taskBidAdapter);
        } else {
            // The adapter is set again if the ListView has none.
            if (bidList.getAdapter() == null) {
                bidList.setAdapter(taskBidAdapter);
            }
            if (page == 1) {        // 刷新
                swipeRefresh.setRefreshing(false);
                // Page 1 replaces the list reference, and updateAdapter makes the adapter hold the
                // same object.
                taskBidData = data;
                taskBidAdapter.updateAdapter(taskBidData);
            } else {                // 加载
                swipeRefresh.setLoading(false);
                // An empty later page marks the end of the list and undoes the increment. For
                // example, an empty page 4 sets page back to 3.
                if (data != null && data.size() > 0) {
                    // Appends to the shared list, then notifies the adapter.
                    taskBidData.addAll(data);
                    taskBidAdapter.updateAdapter(taskBidData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty state shows whenever the list is null or has no rows.
        swipeRefresh.setEmpty(taskBidData == null || taskBidData.size() == 0);
    }

    private void showBiddingDialog() {
        if (biddingDialog == null) {
            biddingView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            TextView cancelBid = biddingView.findViewById(R.id.negativeButton);
            cancelBid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    biddingDialog.dismiss();
                }
            });
            biddingDialog = new AlertDialog.Builder(mContext).setView(biddingView).setCancelable(false).create();
        }
        TextView dialogTitle = biddingView.findViewById(R.id.dialogTitle);
        TextView auditTips = biddingView.findViewById(R.id.auditTips);
        final EditText addNum = biddingView.findViewById(R.id.auditReason);
        // The field accepts only digits, so bids are whole numbers.
        addNum.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        dialogTitle.setText("竞价任务");
        // Shows the current price of the tapped row.
        auditTips.setText(Html.fromHtml("当前价格：" + taskBidData.get(realPosition).getPrice() + "</font>元"));
        addNum.setHint("请输入您的出价");
        TextView biddingYes = biddingView.findViewById(R.id.positiveButton);
        // The listener is replaced on each show, so it always reads the current row and the
        // current minimum raise.
        biddingYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNum.setError(null);
                if (addNum.getText().toString().isEmpty()) {
                    addNum.setError("竞价不能为空");
                    addNum.requestFocus();
                } else {
                    // The cast requires the host to be TaskBidActivity.
                    double gap_price = ((TaskBidActivity) mContext).getGap_price();
                    // This also covers 0, the value before the settings load.
                    if (gap_price <= 0) gap_price = 10;     // 最小加价幅度
                    // The bid minus the current price must be at least the minimum raise. For
                    // example, with a price of "25.5" and a raise of 10, a bid of 35 gives 9.5 and
                    // is rejected, while 36 gives 10.5 and is accepted.
                    if (Double.parseDouble(addNum.getText().toString()) - Double.parseDouble(taskBidData.get(realPosition).getPrice()) >= gap_price){
                        biddingAction(addNum.getText().toString());     // 抢标
                    } else {
                        addNum.setError("每次至少加价" + gap_price + "元");
                        addNum.requestFocus();
                    }
                }
            }
        });
        Dialog.dialogShowStyle(mContext, biddingDialog);
    }

    /**
     * Posts the entered price, the tapped row's bid_id and the id of the chosen task. selectedTask
     * must already be set by the picker result.
     */
    private void biddingAction(final String price) {        // 选定任务，抢标
        Map<String, String> param = new HashMap<>();
        param.put("price", price);
        param.put("bid_id", taskBidData.get(realPosition).getBid_id());
        param.put("task_id", selectedTask.getTask_id());
        NetUtils.onDisposeListener listener = new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result.getCode() == 200) {
                    // On success the dialog closes and the row is updated locally, without
                    // fetching the list again.
                    Dialog.toast(mContext, result.getMsg());
                    if (biddingDialog != null) {
                        biddingDialog.dismiss();
                    }
                    applySelectedTask();
                    // The price is stored with one decimal, so "36" becomes "36.0". Locale.US
                    // keeps the dot as the decimal separator.
                    taskBidData.get(realPosition).setPrice(String.format(Locale.US, "%.1f", Float.valueOf(price)));
                    // Records a local bid time for the row, which the adapter formats when it
                    // binds the row.
                    taskBidData.get(realPosition).setUpdate_time(Function.timeFormat("MM-dd HH:mm", null));
                    taskBidAdapter.notifyDataSetChanged();
                } else {
                    NetError.showError(mContext, result.getCode(), result.getMsg());
                }
            }
        };
        NetUtils.post("http://api.service.example/member/ad/bidding", param, listener);
    }

    /**
     * Assigned in onViewCreated and used by the row click handler.
     */
    private ActivityResultLauncher<Intent> manageLauncher;

    /**
     * Holds the task returned by ManageTaskActivity. biddingAction, biddingChange and
     * applySelectedTask all read it.
     */
    private TaskListData.ListBean selectedTask;

    /**
     * Copies the chosen task's id and title into the tapped row. The row's uid becomes the
     * logged-in member's only when member data with a token exists, which makes the adapter draw
     * the slot as filled.
     */
    private void applySelectedTask() {
        taskBidData.get(realPosition).setTask_id(selectedTask.getTask_id());
        taskBidData.get(realPosition).setTask_title(selectedTask.getTitle());
        MemberData.MemberBean userInfo = Function.getMemberData(mContext);
        if (userInfo != null && userInfo.getToken() != null) {
            taskBidData.get(realPosition).setUid(userInfo.getUid());
        }
    }

    /**
     * Sends the row's bid_log_id with the chosen task id. On success the row is patched locally
     * and the list is redrawn.
     */
    private void biddingChange() {     // 选定竞标任务，更换竞标任务
        Map<String, String> param = new HashMap<>();
        param.put("bid_log_id", taskBidData.get(realPosition).getBid_log_id());
        param.put("task_id", selectedTask.getTask_id());
        NetUtils.onDisposeListener listener = new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result.getCode() == 200) {
                    Dialog.toast(mContext, result.getMsg());
                    applySelectedTask();
                    taskBidAdapter.notifyDataSetChanged();
                } else {
                    NetError.showError(mContext, result.getCode(), result.getMsg());
                }
            }
        };
        NetUtils.post("http://api.service.example/member/ad/edit", param, listener);
    }

}
