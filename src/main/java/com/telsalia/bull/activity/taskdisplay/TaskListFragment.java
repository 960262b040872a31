/*
 * Shows a paged, pull-to-refresh list of tasks for one sort order and fetches each page from the
 * task page-list endpoint. onCreateView reads the order from the arguments and finds the views.
 * onViewCreated wires row taps and the refresh and load-more callbacks, and starts the first fetch
 * only for the "default", "first", "fast" and "bank" orders. getListData builds signed request
 * parameters from the shared page counter and task type, and its callbacks hand the result to
 * setAdapter, which either replaces or appends to the shown list. A tapped task opens its detail
 * screen for a result, and a returned "failCredit" extra leads to a dialog that offers simpler
 * tasks.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListFragment extends Fragment{

    private Context mContext;
    /**
     * 1-based page number shared by refresh, load-more and setAdapter; setAdapter steps it back
     * when a later page comes back empty.
     */
    private int page = 1;
    /**
     * Last task type passed to getListData; refresh and load-more reuse it.
     */
    private String taskType = "";
    /**
     * Sort order from the arguments; it picks the request parameters and decides whether the list
     * loads on its own.
     */
    private String taskOrder = "";
    private ListView taskList;
    private String mode = "reward";      //列表显示模式
    private int realPosition;
    private TaskListAdapter taskListAdapter;
    /**
     * Rows currently shown: replaced by each page-1 result and grown by later pages; row taps
     * index into it.
     */
    private List<TaskListData.ListBean> taskListData;
    private SwipeRefreshView swipeRefresh;
    private MemberData.MemberBean memberData;
    private AlertDialog confirmDialog;
    private TextView dialogContent;

    /**
     * The order goes into the arguments under "order", which is where onCreateView reads it back.
     */
    public static TaskListFragment newInstance(String order){
        Bundle bundle = new Bundle();
        bundle.putString("order",order);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // With no arguments the order falls back to "default", one of the orders that loads
        // automatically.
        taskOrder = getArguments() != null ? getArguments().getString("order") : "default";
        View view = View.inflate(mContext,R.layout.fragment_task_list,null);
        taskList = (ListView) view.findViewById(R.id.taskList);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        memberData = Function.getMemberData(mContext);
        //列表点击
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                // The tapped row is serialized with fastjson into the "taskJson" extra; request
                // code 101 is what onActivityResult checks for.
                String taskJson = JSON.toJSONString(taskListData.get(position));
                Intent taskView = new Intent(mContext,TaskViewActivity.class);
                taskView.putExtra("taskJson",taskJson);
                startActivityForResult(taskView,101);
                //----排序为分享任务，给用户友好提示
                if(taskOrder.equals("share")){
                    Dialog.toast(mContext,"转发到悬赏群，可获得转发奖励！");
                }
            }
        });
        //下拉+加载
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh resets to page 1 so setAdapter replaces the list, while load-more bumps
                // the page so results are appended.
                page = 1;
                getListData(taskType);
            }
            @Override
            public void onLoadMore() {
                page++;
                getListData(taskType);
            }
        });

        //----排序为default、最新、极速任务时，可拉取列表
        if(taskOrder.equals("default") || taskOrder.equals("first") || taskOrder.equals("fast") || taskOrder.equals("bank")){
            getListData(taskType);
            autoRefreshAction();
        }
    }

    private void autoRefreshAction(){
    }

    /**
     * Example: order "first" on page 2 sends page=2, sort=new and by_app_code; "fast" sends
     * by_app_code and sort=fast; "bank" sends only sort=bank. The task type is added only when
     * non-empty, and uid only when a member is stored.
     */
    public void getListData(final String taskType){
        this.taskType = taskType;
        Map<String,String> map = new HashMap<>();
        map.put("page",String.valueOf(page));
        if(taskOrder.equals("first")){
            map.put("sort","new");
            map.put("by_app_code","niubang");
        }else{
            if(taskOrder.equals("default") || taskOrder.equals("fast")){
                map.put("by_app_code","niubang");
            }
            map.put("sort",taskOrder);
        }
        //----Task_type_id
        if(this.taskType != null && !this.taskType.isEmpty()){
            map.put("task_type_id",this.taskType);
        }
        //----设置uid
        MemberData.MemberBean memberData = Function.getMemberData(mContext);
        if(memberData!=null){
            map.put("uid",memberData.getUid());
        }
        NetUtils.post("http://api.taskhub.example/api/task/pageList", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }
            @Override
            public void onSuccess(String data) {
                //----处理json数据
                TaskListData listData = JSON.parseObject(data,TaskListData.class);
                // 200 is success. Any other code, or a network failure, shows the error and passes
                // null, which on page 1 empties the list and on later pages ends loading.
                if(listData.getCode() == 200){
                    setAdapter(listData.getData());
                }else {
                    NetError.showError(mContext, listData.getCode(), listData.getMsg());
                    setAdapter(null);
                }
            }
            @Override
            public void onFailure(int code) {
                NetError.showError(mContext,code);
                setAdapter(null);
            }
        });

    }

    //设置列表适配器
    private void setAdapter(List<TaskListData.ListBean> listData){
        // The first result creates the adapter, even when the list is null; later results reuse
        // it.
        if(taskListAdapter == null){
            taskListData = listData;
            taskListAdapter = new TaskListAdapter(mContext,taskListData,mode);
            taskList.setAdapter(taskListAdapter);
        }else {
            if(taskList.getAdapter() == null){
                taskList.setAdapter(taskListAdapter);
            }
            // Example: page 3 returning no rows calls setLoadEnd and moves page back to 2, so the
            // next load-more asks for page 3 again.
            if(page == 1){
                swipeRefresh.setRefreshing(false);
                taskListData = listData;
                taskListAdapter.updateAdapter(listData);
            }else{
                swipeRefresh.setLoading(false);
                if(listData!=null && listData.size()>0){
                    taskListData.addAll(listData);
                    taskListAdapter.updateAdapter(taskListData);
                }else{
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty state is shown when the current list is null or has no rows.
        swipeRefresh.setEmpty(taskListData==null || taskListData.size()==0);
    }

    //信誉不足时提示筛选简单任务
    private void showConfirmDialog(String failCredit){
        // The dialog is built once and reused; only its text changes on later calls.
        if(confirmDialog == null){
            View view = View.inflate(mContext,R.layout.common_dialog_confirm,null);
            TextView negativeButton = view.findViewById(R.id.negativeButton);
            TextView positiveButton = view.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    // Under "repeat" a new TaskListActivity opens with order "simple"; otherwise
                    // the host is cast to TaskListActivity and switched to its page 3, so the
                    // fragment must live in that activity.
                    if(taskOrder.equals("repeat")){
                        Intent simpleTask = new Intent(mContext,TaskListActivity.class);
                        simpleTask.putExtra("order","simple");
                        startActivity(simpleTask);
                    }else{
                        ((TaskListActivity)mContext).toPage(3);
                    }
                }
            });
            dialogContent = view.findViewById(R.id.dialogContent);
            confirmDialog = new AlertDialog.Builder(mContext).setView(view).setCancelable(false).create();
        }
        dialogContent.setText(Html.fromHtml("<font color='#fc7946'>当前信誉只能做简单任务。<br><br>信誉达到"+failCredit+"后可做高价任务。<br><br>点击确认为你筛选简单任务？</font>"));
        Dialog.dialogShowStyle(mContext,confirmDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog appears only for code 101 with RESULT_OK and a non-null "failCredit" extra.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK){
            if(data != null){
                String failCredit = data.getStringExtra("failCredit");
                if(failCredit != null){
                    showConfirmDialog(failCredit);
                }
            }
        }
    }
}
