/*
 * Lists tasks for an admin to take down or freeze, fetching pages from a search endpoint and
 * handing them to TaskCloseAdapter. One method, getSearchData, builds three kinds of request: a
 * fuzzy search on the typed text, a byTaskId lookup of the taskID Intent extra, or, when neither
 * applies, a request with m set to byDeposit. Pull-to-refresh resets to page 1 and leaves fuzzy
 * mode, load-more increments the page, and the search button or keyboard search action turns fuzzy
 * mode on and restarts at page 1. The page counter, the fuzzy flag and taskData are shared state
 * that setAdapter reads in the network callback to decide whether to replace or append rows.
 */
package com.telsalia.bull.activity.admin;

import com.telsalia.bull.activity.taskadmin.TaskCloseAdapter;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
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

public class TaskCloseActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText searchText;
    private ListView auditList;
    /**
     * Once a non-null list has arrived, this is the same list object the adapter was given. Later
     * pages are appended to it in place, and item clicks index into it, so it must stay aligned
     * with the rows shown.
     */
    private List<TaskRewardData> taskData;
    /**
     * Page number sent with each request, starting at 1. It is incremented before a load-more and
     * decremented again in setAdapter when that page comes back empty or fails.
     */
    private int page = 1;
    private TaskCloseAdapter taskCloseAdapter;
    private SwipeRefreshView swipeRefresh;
    /**
     * When true, the request matches the typed text with a like search. The search triggers set
     * it, pull-to-refresh clears it, and load-more leaves it alone so further pages continue the
     * same search.
     */
    private Boolean fuzzySearch = false;
    private String riskUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_close);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("任务下架");
        TextView searchBtn = (TextView) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);
        searchText = (EditText) findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled; returning false for any other
                // action leaves it to the default editor handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchText.getText().toString();
                    if (text.isEmpty()) {
                        Toast.makeText(TaskCloseActivity.this, "搜索ID不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // Same steps as the search button in onClick: fuzzy mode on and back to
                        // page 1, so setAdapter replaces the rows rather than appending them.
                        fuzzySearch = true;
                        page = 1;
                        getSearchData();
                    }
                    return true;
                }
                return false;
            }
        });

        auditList = findViewById(R.id.auditList);
        auditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Intent taskViewIntent = new Intent(TaskCloseActivity.this, TaskViewActivity.class);
                // The click position indexes taskData directly, which works because the adapter
                // draws its rows from the same list.
                taskViewIntent.putExtra("tid", taskData.get(i).getTid());
                startActivity(taskViewIntent);
            }
        });
        // 刷新、加载更多
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh leaves fuzzy mode, so after a search the list goes back to the Intent's
                // taskID lookup or the byDeposit listing.
                page = 1;
                fuzzySearch = false;
                getSearchData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Keeps the current mode. If this page returns nothing, setAdapter decrements
                // page, so the next load-more asks for the same number again.
                page++;
                getSearchData();
            }
        });
        // Initial load runs on page 1 with fuzzy mode off.
        getSearchData();
    }

    private void getSearchData() {
        MyApplication myApplication = (MyApplication) getApplication();
        UserProfileData userData = myApplication.getUserProfile();
        // A missing profile or a member uid of "0" is treated as not logged in: the login check is
        // started and no request is sent.
        if (userData == null || userData.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(this);
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        // Read on every call, so a taskID extra still applies after a refresh; only fuzzy mode
        // overrides it.
        String taskID = getIntent().getStringExtra("taskID");
        if (fuzzySearch || taskID == null || taskID.isEmpty()) {
            if (fuzzySearch) {
                param.put("m", "byTaskId");
                param.put("fuzzySearch", "like");
                param.put("text", searchText.getText().toString());
            } else {
                param.put("m", "byDeposit");
            }
        } else {
            // Shows the passed ID in the search box. This request is an exact byTaskId lookup,
            // without the fuzzySearch parameter.
            searchText.setText(taskID);
            param.put("m", "byTaskId");
            param.put("text", taskID);
        }

        // Token is the MD5 of the member uid joined to a fixed suffix, so it differs per user but
        // is the same for every request by that user.
        String token = Function.getMd5(userData.getVariables().getMember_uid() + "com.telsalia.search");
        param.put("version", "340");
        param.put("token", token);

        String requestUrl = "https://app.example/plugin.php?id=yz_task:index&ac=search&mobile=2";
        NetUtils.post(requestUrl, param, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String json) {
                // fastjson parses the body as an array of TaskRewardData. The result count is
                // announced only for fuzzy searches, and only when parsing gave a list.
                List<TaskRewardData> taskMessageData = JSON.parseArray(json, TaskRewardData.class);
                if (taskMessageData != null && fuzzySearch) {
                    Toast.makeText(TaskCloseActivity.this, "搜索到" + taskMessageData.size() + "条内容", Toast.LENGTH_SHORT).show();
                }
                setAdapter(taskMessageData);
            }

            @Override
            public void onFailure(int errNo) {
                // A null list takes the same branches in setAdapter as an empty result: on
                // load-more the page is rolled back, the refresh or loading spinner stops, and the
                // load-end state is set.
                setAdapter(null);
                NetError.showError(TaskCloseActivity.this, errNo);
            }
        });

    }

    /**
     * Picks a branch by state: the first response creates the adapter, a page-1 response replaces
     * the rows, and any other page appends. Example: on page 3 with 20 rows shown and 10 returned,
     * taskData grows to 30 and the adapter is refreshed with it; with 0 returned, page goes back
     * to 2 and load-end is set.
     */
    private void setAdapter(List<TaskRewardData> taskMessageData) {
        if (taskCloseAdapter == null) {
            taskData = taskMessageData;
            taskCloseAdapter = new TaskCloseAdapter(this, taskMessageData);
            auditList.setAdapter(taskCloseAdapter);
            // An empty first result sets the load-end state straight away.
            if (taskMessageData == null || taskMessageData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            taskData = taskMessageData;
            taskCloseAdapter.updateAdapter(taskMessageData);
            if (taskMessageData != null && taskMessageData.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (taskMessageData != null && taskMessageData.size() > 0) {
                taskData.addAll(taskMessageData);
                taskCloseAdapter.updateAdapter(taskData);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
        }
    }

    // 将风控信息数据传递给TaskCloseAdapter
    public String getRiskUser() {
        return getIntent().getStringExtra("riskUser");
    }

    @Override
    public void onClick(View v) {
        // Rejects an empty field with a toast; otherwise starts a fuzzy search from page 1.
        if (v.getId() == R.id.searchBtn) {
            String text = searchText.getText().toString();
            if (text.isEmpty()) {
                Toast.makeText(this, "搜索ID不能为空", Toast.LENGTH_SHORT).show();
            } else {
                fuzzySearch = true;
                page = 1;
                getSearchData();
            }
        }
    }
}
