/*
 * Shows a paged list of reward-type threads from the forum's mobile API and opens a tapped thread
 * in ViewThreadActivity. onCreate wires the row click and the refresh/load-more listeners, then
 * calls getData for page 1. getData posts the current page number and hands the parsed thread
 * objects to setAdapter. setAdapter builds the adapter on the first result, replaces the data on
 * page 1, or appends on later pages. The page field is shared by the listeners and setAdapter, and
 * forumFid holds the forum id from the latest response for threads that carry no fid of their own.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.forum.ViewThreadActivity;
import com.telsalia.bull.adapter.CommonAdapter;
import com.telsalia.bull.adapter.CommonViewHolder;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悬赏论坛：论坛里的悬赏帖列表（Discuz forumdisplay，悬赏主题），点击进入帖子
 */
public class TaskForumActivity extends AppCompatActivity {

    private ListView threadList;
    private SwipeRefreshView swipeRefresh;
    private ThreadAdapter threadAdapter;
    /**
     * The list the adapter shows and the click handler indexes by row position; setAdapter
     * replaces it on page 1 and appends to it on later pages.
     */
    private List<JSONObject> threadData;
    private String forumFid; // 返回的版块fid，帖子本身没有fid时使用
    /**
     * 1-based page number sent with each request; onLoadMore raises it before loading and
     * setAdapter lowers it again if that page comes back empty.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_forum);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("悬赏论坛");

        threadList = findViewById(R.id.threadList);
        threadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes threadData, the same list object the adapter was given.
                JSONObject thread = threadData.get(position);
                String fid = thread.getString("fid");
                Intent intent = new Intent(TaskForumActivity.this, ViewThreadActivity.class);
                intent.putExtra("blockName", "悬赏论坛");
                // The thread's own fid is preferred; forumFid may still be null if no response so
                // far has carried a forum object.
                intent.putExtra("fid", fid != null ? fid : forumFid);
                intent.putExtra("tid", thread.getString("tid"));
                startActivity(intent);
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes setAdapter replace the list instead of appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request; if the new page is empty, setAdapter
                // rolls it back so the next load-more asks for the same number again.
                page++;
                getData();
            }
        });
        // The first result goes through setAdapter's first branch, which creates the adapter
        // whatever the page is.
        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // The reward filter is fixed in the query string; only the page number changes between
        // calls.
        NetUtils.post("http://www.forumapp.example/api/mobile/index.php?version=4&module=forumdisplay&filter=specialtype&specialtype=reward", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                // A missing Variables object or thread array yields an empty list, not null, so on
                // a later page setAdapter treats it as the end of the data.
                List<JSONObject> list = new ArrayList<>();
                JSONObject result = JSON.parseObject(response);
                JSONObject variables = result == null ? null : result.getJSONObject("Variables");
                if (variables != null) {
                    JSONObject forum = variables.getJSONObject("forum");
                    if (forum != null) {
                        // Overwritten on every successful response that includes a forum object.
                        forumFid = forum.getString("fid");
                    }
                    JSONArray threads = variables.getJSONArray("forum_threadlist");
                    if (threads != null) {
                        for (int i = 0; i < threads.size(); i++) {
                            list.add(threads.getJSONObject(i));
                        }
                    }
                }
                setAdapter(list);
            }

            @Override
            public void onFailure(int code) {
                // Null on page 1 clears threadData and shows the empty state; on a later page it
                // ends loading and rolls the page back, the same as an empty result.
                setAdapter(null);
                NetError.showError(TaskForumActivity.this, code);
            }
        });
    }

    /**
     * Picks one of three paths: first result, refresh (page 1), or load-more. Example: page 3
     * returns no threads, so loading stops, load-end is set and page drops back to 2.
     */
    private void setAdapter(List<JSONObject> list) {
        // The first call does not touch the refresh or loading indicators; it only installs the
        // data.
        if (threadAdapter == null) {
            threadData = list;
            threadAdapter = new ThreadAdapter(this, threadData);
            threadList.setAdapter(threadAdapter);
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
            threadData = list;
            threadAdapter.updateAdapter(threadData);
        } else {
            swipeRefresh.setLoading(false);
            if (list == null || list.isEmpty()) {
                swipeRefresh.setLoadEnd();
                page--;
            } else {
                // Appends into the list object the adapter already holds, then notifies it through
                // updateAdapter.
                threadData.addAll(list);
                threadAdapter.updateAdapter(threadData);
            }
        }
        // The empty view is recomputed after every branch from the merged list, so a failed first
        // load shows the empty state.
        swipeRefresh.setEmpty(threadData == null || threadData.isEmpty());
    }

    /**
     * 帖子一行：标题、作者、人气/回复、悬赏金额
     */
    private static class ThreadAdapter extends CommonAdapter<JSONObject> {

        ThreadAdapter(Context context, List<JSONObject> list) {
            super(context, list, R.layout.item_task_forum);
        }

        @Override
        protected void setItemValue(CommonViewHolder holder, JSONObject item, int position) {
            holder.setText(R.id.title, item.getString("subject"));
            // Missing views or replies display as "0"; authorid is concatenated as it comes.
            holder.setText(R.id.info, "UID: " + item.getString("authorid") + "  人气" + nonNull(item.getString("views"))
                    + "  回复" + nonNull(item.getString("replies")));
            String lastpost = item.getString("lastpost");
            // lastpost may contain HTML markup, and Html.fromHtml reduces it to plain text.
            holder.setText(R.id.time, lastpost == null ? "" : Html.fromHtml(lastpost).toString());
            TextView price = (TextView) holder.getItemView(R.id.price);
            String value = item.getString("price");
            // Example: "20" shows "悬赏 20"; "-20" has its minus removed, passes the numeric check
            // and shows "已解决"; null, "0" or a non-number hides the label.
            if (value != null && !value.equals("0") && Function.isNumeric(value.replace("-", ""))) {
                // Discuz 悬赏帖：正数为悬赏中，负数为已解决
                price.setVisibility(View.VISIBLE);
                price.setText(value.startsWith("-") ? "已解决" : "悬赏 " + value);
            } else {
                // Set explicitly because rows are reused and may have shown a price before.
                price.setVisibility(View.GONE);
            }
        }

        /**
         * Turns a missing count into "0" so the info line never shows "null" for views or replies.
         */
        private static String nonNull(String text) {
            return text == null ? "0" : text;
        }
    }
}
