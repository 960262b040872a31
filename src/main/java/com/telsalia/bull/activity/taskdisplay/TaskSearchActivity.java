/*
 * Searches tasks by task ID, merchant ID or project name and shows the results in a paged,
 * pull-to-refresh list from the same page-list endpoint. The first result makes the list visible
 * and hides the history panel. Up to four recent project-name searches are kept in
 * SharedPreferences and shown as tappable entries. searchAction records the term and page that
 * refresh and load-more reuse, and it sends the user to login when no member token is stored.
 * setAdapter replaces or appends the rows, and onClick handles back, the search button, history
 * taps and the game list link.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.GameListActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.IconFontView;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskSearchActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Last searched term; refresh and load-more rerun it with the current page.
     */
    private String searchStr;
    /**
     * 1-based page shared by the load callbacks, searchAction and setAdapter.
     */
    private int page = 1;
    private TaskListAdapter taskListAdapter;
    private List<TaskListData.ListBean> taskData;
    private ListView taskList;
    /**
     * Four history slots; history1 holds the newest entry.
     */
    private TextView history1,history2,history3,history4;
    private RadioButton searchAll;
    private SwipeRefreshView swipeRefresh;
    private SharedPreferences sp;
    private EditText searchText;
    /**
     * Chooses the request parameter that carries the term; it starts as a project-name search.
     */
    private String typeStr = "byPlatform";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_search);
        //返回
        IconFontView goBack = (IconFontView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        //搜索类型变换
        RadioGroup searchGroup = (RadioGroup) findViewById(R.id.searchGroup);
        searchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each type switch clears the text and sets the hint and the keyboard, numeric for
                // either ID, before reopening the input.
                if (checkedId == R.id.search_tid) {
                    searchText.setText("");
                    searchText.setHint("请输入任务ID");
                    searchText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    typeStr = "byTid";
                } else if (checkedId == R.id.search_uid) {
                    searchText.setText("");
                    searchText.setHint("请输入商家ID");
                    searchText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    typeStr = "byUid";
                } else {
                    searchText.setText("");
                    searchText.setHint("请输入项目名");
                    searchText.setInputType(InputType.TYPE_CLASS_TEXT);
                    typeStr = "byPlatform";
                }
                Tools.showInput(TaskSearchActivity.this, searchText);
            }
        });
        searchAll = (RadioButton) findViewById(R.id.search_all);

        //设置EditText.点击搜索
        sp = getSharedPreferences("SearchAppHistory_Prefs",MODE_PRIVATE);
        searchText = (EditText) findViewById(R.id.searchText);
        history1 = (TextView) findViewById(R.id.history1);
        history2 = (TextView) findViewById(R.id.history2);
        history3 = (TextView) findViewById(R.id.history3);
        history4 = (TextView) findViewById(R.id.history4);
        history1.setOnClickListener(this);
        history2.setOnClickListener(this);
        history3.setOnClickListener(this);
        history4.setOnClickListener(this);
        // Must run after the four history views are found, because it writes into them.
        getSearchHistory();
        //列表
        taskList = (ListView) findViewById(R.id.taskList);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen is started without expecting a result, so the failed-credit
                // dialog used by TaskListFragment does not appear here.
                String taskJson = JSON.toJSONString(taskData.get(position));
                Intent taskView = new Intent(TaskSearchActivity.this,TaskViewActivity.class);
                taskView.putExtra("taskJson",taskJson);
                startActivity(taskView);
            }
        });
        //下拉加载
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                searchAction(searchStr);
            }
            @Override
            public void onLoadMore() {
                page++;
                searchAction(searchStr);
            }
        });

        //搜索
        searchText = (EditText) findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled; returning false lets other editor
                // actions pass through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText.setError(null);
                    if(searchText.getText().toString().isEmpty()){
                        searchText.setError("搜索内容不能为空");
                        searchText.requestFocus();
                    }else{
                        // Only project-name searches go into history; ID searches never do. The
                        // saved term is trimmed, but the searched term is not.
                        if(typeStr.equals("byPlatform")){
                            setSearchHistory(searchText.getText().toString().trim());
                        }
                        page = 1;
                        searchAction(searchText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        TextView searchBtn = (TextView) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);

        ImageView earnGame = (ImageView) findViewById(R.id.earnGame);
        earnGame.setOnClickListener(this);
    }

    //搜索方法
    private void searchAction(final String searchStr){
        this.searchStr = searchStr;
        MemberData.MemberBean memberData = Function.getMemberData(this);
        // Without a member or a token no request is sent and the login screen opens instead.
        if(memberData == null || memberData.getToken()==null){
            Jump.login(this);
        }else {
            Map<String,String> map = new HashMap<>();
            map.put("uid",memberData.getUid());
            map.put("page",String.valueOf(page));
            // Example: typeStr "byUid" with term "123" on the first page sends uid, page=1 and
            // by_uid=123.
            switch (typeStr){
                case "byTid":
                    map.put("task_id",searchStr);
                    break;
                case "byUid":
                    map.put("by_uid",searchStr);
                    break;
                default:
                    map.put("task_platform_name",searchStr);
                    break;
            }
            NetUtils.post("http://api.taskhub.example/api/task/pageList", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }
                @Override
                public void onSuccess(String data) {
                    //json处理
                    TaskListData listData = JSON.parseObject(data,TaskListData.class);
                    // Success hides the keyboard before the rows are shown.
                    if(listData.getCode() == 200){
                        Tools.hideInput(TaskSearchActivity.this);
                        setAdapter(listData.getData());
                    }else{
                        NetError.showError(TaskSearchActivity.this,listData.getCode(),listData.getMsg());
                        // A non-200 code leaves the list untouched: it stops the spinner and, on
                        // later pages, undoes the page increment so a retry asks for the same
                        // page. A network failure instead goes through setAdapter(null).
                        if(page == 1){
                            swipeRefresh.setRefreshing(false);
                        }else{
                            swipeRefresh.setLoading(false);
                            page--;
                        }
                    }
                }
                @Override
                public void onFailure(int code) {
                    NetError.showError(TaskSearchActivity.this,code);
                    setAdapter(null);
                }
            });
        }
    }

    //设置适配器
    private void setAdapter(List<TaskListData.ListBean> listData){
        // Only the first result creates the adapter in "reward" mode, shows the list and hides the
        // history box, so the history stays hidden for the rest of the screen's life.
        if(taskListAdapter == null){
            taskData = listData;
            taskListAdapter = new TaskListAdapter(this,taskData,"reward");
            taskList.setAdapter(taskListAdapter);

            swipeRefresh.setVisibility(View.VISIBLE);
            LinearLayout historyBox = (LinearLayout) findViewById(R.id.historyBox);
            historyBox.setVisibility(View.GONE);
        }else {
            if(taskList.getAdapter()==null){
                taskList.setAdapter(taskListAdapter);
            }
            // Page 1 replaces the rows; later pages append, and an empty later page ends loading
            // and steps the page back.
            if(page == 1){
                swipeRefresh.setRefreshing(false);
                taskData = listData;
                taskListAdapter.updateAdapter(listData);
            }else{
                swipeRefresh.setLoading(false);
                if(listData!=null && listData.size()>0){
                    taskData.addAll(listData);
                    taskListAdapter.updateAdapter(taskData);
                }else{
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        swipeRefresh.setEmpty(taskData==null || taskData.size()==0);
    }

    //获取和设置历史数据
    private void getSearchHistory(){
        // Each stored entry makes its view visible with that text; missing keys leave the view as
        // the layout set it.
        String his1,his2,his3,his4;
        his1 = sp.getString("history1",null);
        his2 = sp.getString("history2",null);
        his3 = sp.getString("history3",null);
        his4 = sp.getString("history4",null);
        if(his1 != null){
            history1.setVisibility(View.VISIBLE);
            history1.setText(his1);
        }
        if(his2 != null){
            history2.setVisibility(View.VISIBLE);
            history2.setText(his2);
        }
        if(his3 != null){
            history3.setVisibility(View.VISIBLE);
            history3.setText(his3);
        }
        if(his4 != null){
            history4.setVisibility(View.VISIBLE);
            history4.setText(his4);
        }
    }
    /**
     * Shifts every entry down one slot and puts the new term first. Example: A, B, C stored, then
     * searching D gives D, A, B, C, and the old fourth entry is dropped. Duplicates are kept, so
     * searching A again gives A, D, A, B. Null or empty terms are ignored. The shown labels only
     * change when getSearchHistory runs again, which happens in onCreate.
     */
    private void setSearchHistory(String currentHistory){
        if(currentHistory == null || currentHistory.isEmpty()){
            return;
        }
        String his1,his2,his3;
        his1 = sp.getString("history1",null);
        his2 = sp.getString("history2",null);
        his3 = sp.getString("history3",null);
        SharedPreferences.Editor editor = sp.edit();
        if(his3 != null){
            editor.putString("history4",his3);
        }
        if(his2 != null){
            editor.putString("history3",his2);
        }
        if(his1 != null){
            editor.putString("history2",his1);
        }
        editor.putString("history1",currentHistory);
        editor.apply();
    }

    //实现点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.goBack:
                finish();
                break;
            case R.id.searchBtn:
                searchText.setError(null);
                if(searchText.getText().toString().isEmpty()){
                    searchText.setError("搜索内容不能为空");
                    searchText.requestFocus();
                }else{
                    if(typeStr.equals("byPlatform")){
                        setSearchHistory(searchText.getText().toString().trim());
                    }
                    page = 1;
                    searchAction(searchText.getText().toString());
                }
                break;
            // Checking the "all" button first fires onCheckedChanged, which clears the text and
            // sets typeStr to "byPlatform"; the setText after it then refills the box. History
            // taps are not saved back into history.
            case R.id.history1:
                searchAll.setChecked(true);
                searchText.setText(history1.getText().toString());
                page = 1;
                searchAction(history1.getText().toString());
                break;
            case R.id.history2:
                searchAll.setChecked(true);
                searchText.setText(history2.getText().toString());
                page = 1;
                searchAction(history2.getText().toString());
                break;
            case R.id.history3:
                searchAll.setChecked(true);
                searchText.setText(history3.getText().toString());
                page = 1;
                searchAction(history3.getText().toString());
                break;
            case R.id.history4:
                searchAll.setChecked(true);
                searchText.setText(history4.getText().toString());
                page = 1;
                searchAction(history4.getText().toString());
                break;
            // Opens the game list screen.
            case R.id.earnGame:
                Intent gameList = new Intent(this, GameListActivity.class);
                startActivity(gameList);
                break;
        }
    }
}
