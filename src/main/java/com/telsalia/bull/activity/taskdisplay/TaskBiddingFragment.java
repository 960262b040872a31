/*
 * Lists bidding entries fetched page by page from a remote task list and lets the user bid on a
 * row or change its task, with the behaviour chosen by the order string passed through
 * newInstance. Pull-to-refresh resets page to 1 and load-more increments it; both call
 * getBiddingData, whose parsed response goes to setAdapter, which builds the adapter, replaces the
 * list on page 1, or appends later pages. Tapping a row stores realPosition, which the dialog,
 * both POST requests and onActivityResult all read. For the today order, request code 0 returns a
 * chosen task that is written into the row before showBiddingDialog and biddingAction post a bid.
 * For the myself order, request code 1 leads to biddingChange.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskpost.ManageTaskActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.CommonBean;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TaskBiddingFragment extends Fragment {
    private Context mContext;
    private ListView taskBidding;
    private TaskBiddingAdapter taskBiddingAdapter;
    /**
     * Holds the same list the adapter was first given; later pages are appended into it, and
     * realPosition indexes into it.
     */
    private  List<CommonBean> taskBiddingData;
    private SwipeRefreshView swipeRefresh;
    /**
     * One-based page number; load-more increments it before the request and setAdapter steps it
     * back when that page comes back empty.
     */
    private int page = 1;

    /**
     * Index of the last tapped row, taken straight from the click position; every later step on a
     * row reads it, so a tap must come before the dialog, the POSTs and the activity results.
     */
    private int realPosition;

    //竞价对话框
    private AlertDialog biddingDialog;
    /**
     * The dialog and its view are built once and reused; each showing rewrites the title, tip,
     * hint and confirm listener on the kept view.
     */
    private View biddingView;

    /**
     * Used when no arguments are set; it matches the first case in both switches.
     */
    private String order = "今日竞价";

    /**
     * Puts the order into the arguments so onCreateView can read it back, including after the
     * fragment is recreated.
     */
    public static TaskBiddingFragment newInstance(String order) {
        Bundle args = new Bundle();
        args.putString("order", order);
        TaskBiddingFragment fragment = new TaskBiddingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        if(bundle!=null){
            order = bundle.getString("order");
        }
        View view = View.inflate(mContext, R.layout.fragment_task_bidding,null);
        taskBidding = (ListView) view.findViewById(R.id.taskBidding);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //任务查看
        taskBidding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取真实的position
                realPosition = position;
                //根据不同的类型做不同的操作
                switch (order){
                    // Request code 0: the picked task comes back in onActivityResult, which fills
                    // the row and then opens the bid dialog.
                    case "今日竞价":
                        Intent intent = new Intent(mContext, ManageTaskActivity.class);
                        intent.putExtra("mode","selectTask");
                        intent.putExtra("from","bidding");
                        startActivityForResult(intent,0);
                        break;
                    case "昨日竞价":
                        Jump.taskView(mContext,taskBiddingData.get(realPosition).getTid());
                        break;
                    // Only rows with status "2" may be changed; request code 1 makes
                    // onActivityResult post biddingChange with no dialog.
                    case "我的竞价":
                        if(taskBiddingData.get(realPosition).getStatus().equals("2")){
                            intent = new Intent(mContext, ManageTaskActivity.class);
                            intent.putExtra("mode","selectTask");
                            intent.putExtra("from","bidding");
                            startActivityForResult(intent,1);
                        }else {
                            Function.toast(mContext,"未竞价成功，不可操作！");
                        }
                        break;
                    // Any other order opens the task view for the row's tid, the same as the
                    // yesterday case.
                    default:
                        Jump.taskView(mContext,taskBiddingData.get(realPosition).getTid());
                }
            }
        });

        //设置加载更多的背景色
        swipeRefresh.setFooterBackground("#ffffff");
        //设置监听
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes setAdapter replace the list instead of appending.
                page = 1;
                getBiddingData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; if the page is empty, setAdapter rolls it back
                // so the next load-more asks for the same page again.
                page++;
                getBiddingData();
            }
        });

        // The adapter is a field and outlives the view, so when the view is recreated the existing
        // adapter is reattached instead of fetching again.
        if (taskBiddingAdapter == null)
            getBiddingData();
        else {
            taskBidding.setAdapter(taskBiddingAdapter);
            // With no rows there is nothing further to page through, so the load-more footer is
            // marked as ended.
            if (taskBiddingData==null || taskBiddingData.size()==0){
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    /**
     * Builds the query from page and an order code ("today", "yesterday" or "myself"); an order
     * outside these three sends no order parameter. Success passes the parsed list to setAdapter;
     * failure shows the error and passes null, which setAdapter treats like an empty page.
     */
    private void getBiddingData(){
        Map<String,String> params = new HashMap<>();
        params.put("ac","bidding");
        params.put("page",String.valueOf(page));
        //根据竞价类型设置排序
        switch (order){
            case "今日竞价":
                params.put("order","today");
                break;
            case "昨日竞价":
                params.put("order","yesterday");
                break;
            case "我的竞价":
                params.put("order","myself");
                break;
        }
        //do get request
        NetUtils.get("http://tasks.example/plugin.php?id=yz_task:list", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String json) { }

            @Override
            public void onSuccess(String json) {
                List<CommonBean> post = JSON.parseArray(json, CommonBean.class);
                setAdapter(post);

            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(mContext,errorCode);
                setAdapter(null);
            }
        });
    }

    /**
     * Three cases: on the first call the adapter is created from whatever arrived, even null; on
     * page 1 afterwards the rows are replaced and the refresh spinner stops; on later pages
     * non-empty data is appended and the whole list is handed to the adapter, while an empty page
     * steps page back. For example, if page 3 returns no rows, page returns to 2, the footer ends,
     * and the next load-more requests page 3 again.
     */
    private void setAdapter(List<CommonBean> data){
        if(taskBiddingAdapter==null){
            this.taskBiddingData = data;
            this.taskBiddingAdapter = new TaskBiddingAdapter(mContext,data,order);
            taskBidding.setAdapter(this.taskBiddingAdapter);
            if (data==null || data.size()==0){
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if(page==1){
                // A null result keeps the previous list, so realPosition still indexes the rows
                // the user last saw.
                if (data!=null) taskBiddingData = data;
                taskBiddingAdapter.updateAdapter(data);
                if (data!=null && data.size()>0){
                    swipeRefresh.setLoadEnd(false);
                }else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            }else {
                if (data!=null && data.size()>0){
                    taskBiddingData.addAll(data);
                    taskBiddingAdapter.updateAdapter(taskBiddingData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * The negative button is wired only when the dialog is first created, while the positive
     * listener is set again on every call. Each new listener captures the input field and reads
     * the current realPosition when clicked.
     */
    private void showBiddingDialog() {
        //初始化布局
        if (biddingDialog == null) {
            biddingView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            TextView negativeButton = (TextView) biddingView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    biddingDialog.dismiss();
                }
            });
            biddingDialog = new AlertDialog.Builder(mContext)
                    .setView(biddingView)
                    .setCancelable(false) //返回键和其他地方不消失
                    .create();
        }

        //初始化控件
        TextView dialogTitle = (TextView) biddingView.findViewById(R.id.dialogTitle);
        TextView auditTips = (TextView) biddingView.findViewById(R.id.auditTips);
        final EditText auditReason = (EditText) biddingView.findViewById(R.id.auditReason);
        // Limits the keyboard to digits, since the entry is parsed as a Float on confirm.
        auditReason.setInputType(InputType.TYPE_CLASS_NUMBER);

        //设置数据
        dialogTitle.setText("竞价任务");

        // Shows the selected row's current price, passed through Html.fromHtml.
        auditTips.setText(Html.fromHtml("当前价格："+taskBiddingData.get(realPosition).getMoney()+"</font>元"));

        auditReason.setHint("请输入您的出价");

        TextView positiveButton = (TextView) biddingView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //reset errors
                auditReason.setError(null);
                // A bid must exceed the row's current money by at least 10. For example, with
                // current money 25.0, an input of 35 gives 10 ≥ 10 and is posted, while 34 gives 9
                // and shows the error.
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("竞价不能为空");
                    auditReason.requestFocus();
                } else if (Float.valueOf(auditReason.getText().toString())-Float.valueOf(taskBiddingData.get(realPosition).getMoney())>=10){
                    //发送POST请求
                    biddingAction(auditReason.getText().toString());
                } else {
                    auditReason.setError("每次至少加价10元");
                    auditReason.requestFocus();
                }
            }
        });

        //显示对话框
        Dialog.dialogShowStyle(mContext, biddingDialog);
    }

    //发送竞价请求
    private void biddingAction(final String money){
        // Posts the bid with mode "action" and the row's identifying fields. On a "success" code
        // it shows the message, closes the dialog and updates the row locally; any other code is
        // shown through NetError; a null parse result is ignored.
        Map<String,String> params = new HashMap<>();
        params.put("mode","action");
        params.put("money",money);
        params.put("display",taskBiddingData.get(realPosition).getDisplay());
        params.put("bid",taskBiddingData.get(realPosition).getBid());
        params.put("tid",taskBiddingData.get(realPosition).getTid());
        params.put("title",taskBiddingData.get(realPosition).getTitle());
        params.put("type",taskBiddingData.get(realPosition).getType());
        params.put("className",taskBiddingData.get(realPosition).getClassName());
        //do post request
        NetUtils.post("http://tasks.example/plugin.php?id=yz_task:index&ac=bidding&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String json) { }

            @Override
            public void onSuccess(String json) {
                ResponseBean post = JSON.parseObject(json, ResponseBean.class);
                if(post!=null){
                    if(post.getCode().equals("success")){
                        Function.toast(mContext,post.getMsg());
                        if (biddingDialog!=null){
                            biddingDialog.dismiss();
                        }
                        //改变本地数据
                        taskBiddingData.get(realPosition).setMoney(String.format(Locale.US,"%.1f",Float.valueOf(money)));
                        // The row's money was just set to the bid with one decimal, so "35"
                        // becomes "35.0"; the time is stamped as well so the list shows the new
                        // bid without a refetch.
                        taskBiddingData.get(realPosition).setBiddingTime(Function.getTime()+"");
                        taskBiddingAdapter.notifyDataSetChanged();
                    }else {
                        NetError.showMsg(mContext,post.getCode(),post.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(mContext,errorCode);
            }
        });
    }

    //发送竞价修改请求
    private void biddingChange(){
        // Sends the same identifying fields as biddingAction, but with mode "change" and no money.
        // It relies on onActivityResult having written the new task into the row first. On success
        // it only refreshes the list.
        Map<String,String> params = new HashMap<>();
        params.put("mode","change");
        params.put("display",taskBiddingData.get(realPosition).getDisplay());
        params.put("bid",taskBiddingData.get(realPosition).getBid());
        params.put("tid",taskBiddingData.get(realPosition).getTid());
        params.put("title",taskBiddingData.get(realPosition).getTitle());
        params.put("type",taskBiddingData.get(realPosition).getType());
        params.put("className",taskBiddingData.get(realPosition).getClassName());
        //do post request
        NetUtils.post("http://tasks.example/plugin.php?id=yz_task:index&ac=bidding&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String json) { }

            @Override
            public void onSuccess(String json) {
                ResponseBean post = JSON.parseObject(json, ResponseBean.class);
                if(post!=null){
                    if(post.getCode().equals("success")){
                        Function.toast(mContext,post.getMsg());
                        taskBiddingAdapter.notifyDataSetChanged();
                    }else {
                        NetError.showMsg(mContext,post.getCode(),post.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(mContext,errorCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 result: copies the chosen task into the tapped row, sets the uid from the
        // stored profile when there is one, refreshes, and then opens the bid dialog. A cancelled
        // result or missing data does nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            if(taskBiddingData!=null){
                //赋值
                taskBiddingData.get(realPosition).setTid(data.getStringExtra("taskID"));
                taskBiddingData.get(realPosition).setType(data.getStringExtra("taskType"));
                taskBiddingData.get(realPosition).setTitle(data.getStringExtra("taskTitle"));
                taskBiddingData.get(realPosition).setClassName(data.getStringExtra("className"));
                //获取用户信息
                UserProfileData userProfileData = Function.getUserProfile(mContext);
                if (userProfileData!=null){
                    taskBiddingData.get(realPosition).setUid(userProfileData.getVariables().getMember_uid());
                }
                taskBiddingAdapter.notifyDataSetChanged();
                showBiddingDialog();
            }
        }

        // Request 1 result: copies the chosen task into the row and posts the change straight
        // away, with no dialog.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            if(taskBiddingData!=null){
                //赋值
                taskBiddingData.get(realPosition).setTid(data.getStringExtra("taskID"));
                taskBiddingData.get(realPosition).setType(data.getStringExtra("taskType"));
                taskBiddingData.get(realPosition).setTitle(data.getStringExtra("taskTitle"));
                taskBiddingData.get(realPosition).setClassName(data.getStringExtra("className"));
                biddingChange();
            }
        }
    }
}
