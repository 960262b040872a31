/*
 * Shows the current user's task browsing history as a list that loads one page at a time, fetched
 * by POST. onCreate sets up the toolbar, the row click, refresh and load-more listeners, then
 * requests page 1. getListData sends the uid when a profile is stored, and passes the parsed
 * result, or null on failure, to setAdapter, which builds, replaces or extends the list. Tapping a
 * row serializes that TaskRewardData to JSON and opens TaskViewActivity with it.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskHistoryActivity extends AppCompatActivity {
    private ListView taskList;
    private TaskListAdapter taskListAdapter;
    private SwipeRefreshView swipeRefresh;
    private List<TaskRewardData> taskListData;
    /**
     * One-based page number; load-more increments it first, and setAdapter steps it back when a
     * page comes back empty.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_history);
        //透明化状态栏
        Function.setStatusBarColor(this, "FULLSCREEN");
        //初始化顶栏
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("历史浏览");

        taskList = (ListView) findViewById(R.id.taskList);
        //任务查看
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole row goes to the detail screen as JSON, so it needs no fetch of its
                // own; the click position is used directly as the list index.
                String taskJson = JSON.toJSONString(taskListData.get(position));
                //查看任务详情界面
                Intent intent = new Intent(TaskHistoryActivity.this, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                startActivityForResult(intent,0);
            }
        });

        //初始化下拉刷新的布局
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        //设置监听
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getListData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getListData();
            }
        });

        getListData();
    }

    //获取任务数据
    private void getListData(){
        Map<String,String> params = new HashMap<>();
        // Only adds the uid when a profile is stored; otherwise the request goes out without it.
        UserProfileData userProfileData = ((MyApplication)this.getApplication()).getUserProfile();
        if (userProfileData!=null){
            params.put("uid",userProfileData.getVariables().getMember_uid());
        }
        params.put("ac","list");
        params.put("page",String.valueOf(page));
        //do post request
        NetUtils.post("http://portal.example/plugin.php?id=yz_task:history&appid=2&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String json) { }

            @Override
            public void onSuccess(String json) {
                List<TaskRewardData> post = JSON.parseArray(json, TaskRewardData.class);
                setAdapter(post);
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(TaskHistoryActivity.this,errorCode);
                setAdapter(null);
            }
        });
    }

    /**
     * On the first call the adapter is built from whatever arrived, even null. On page 1
     * afterwards the list is replaced, including by null, and the refresh spinner stops. On later
     * pages non-empty data is appended. For example, if page 4 returns nothing, page drops back to
     * 3 and the footer ends, so the next load-more retries page 4.
     */
    private void setAdapter(List<TaskRewardData> data){
        if(taskListAdapter ==null){
            this.taskListData =data;
            taskListAdapter = new TaskListAdapter(this,data,"history");
            taskList.setAdapter(taskListAdapter);
            if (data==null || data.size()==0){
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if(page==1){
                taskListData = data;
                taskListAdapter.updateAdapter(data,"history");
                if (data!=null && data.size()>0){
                    swipeRefresh.setLoadEnd(false);
                }else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            }else {
                if (data!=null && data.size()>0){
                    taskListData.addAll(data);
                    taskListAdapter.updateAdapter(taskListData,"history");
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }
}
