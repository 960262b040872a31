/*
 * Shows a paged list of threads for one forum block, identified by the fid extra, with
 * pull-to-refresh and load-more. Every load goes through getData, which posts the current page and
 * fid, stores the parsed response in forumDisplayData and passes its thread list to setAdapter.
 * setAdapter either creates the adapter, replaces the list on page 1, or appends on later pages.
 * The page counter is shared state: refresh sets it to 1, load-more raises it before fetching, and
 * a failure or an empty later page steps it back. A RESULT_OK from the post editor reloads the
 * list, and one from the thread view drops the opened thread locally.
 */
package com.telsalia.bull.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.app.PostForumActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.ThreadListEntity;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ForumDisplayActivity 帖子列表.
 */
public class ForumDisplayActivity extends AppCompatActivity {
    private ForumDisplayData forumDisplayData;
    private ForumDisplayAdapter forumDisplayAdapter;
    private SwipeRefreshView swipeRefresh;
    private ListView threadList;
    private List<ThreadListEntity> threadListData;
    /**
     * Page number sent with the next request; it is changed before the request is made, not after
     * the response.
     */
    private int page = 1;
    private String blockName;
    private String fid;
    /**
     * When true, the next onResume does one reload and clears the flag, so later resumes do not
     * repeat it.
     */
    private boolean allowRefresh = false;
    /**
     * Remembered so onActivityResult knows which row to drop when ViewThreadActivity returns
     * RESULT_OK.
     */
    private int realPosition;//点击的帖子位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_display);

        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar commonToolbar = findViewById(R.id.toolbar);
        commonToolbar.setFitsWindows(true);
        commonToolbar.setStyle("white", "");
        commonToolbar.setMenuText("发 布");
        fid = getIntent().getStringExtra("fid");

        commonToolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(final int position) {
                // Posting needs a block id; without an fid from the launching intent a toast is
                // shown and no editor opens.
                if (fid != null) {
                    Intent intent = new Intent(ForumDisplayActivity.this, PostForumActivity.class);
                    intent.putExtra("mode", "forum");
                    intent.putExtra("fid", fid);
                    intent.putExtra("title", "发 布");
                    // Request code 0 ties the editor's result to the reload branch in
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                } else { Toast.makeText(ForumDisplayActivity.this, "帖子版块不存在！", Toast.LENGTH_SHORT).show(); }
            }
        });

        blockName = getIntent().getStringExtra("blockName");
        if (blockName != null) { commonToolbar.setTitle(blockName); } else { commonToolbar.setTitle("帖子列表"); }
        threadList = findViewById(R.id.threadList);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() { page = 1; getData(); }

            // Raised before fetching; if the fetch fails or brings no threads, page is stepped
            // back, e.g. page 3 with an empty reply becomes 2 again.
            @Override
            public void onLoadMore() { page = page + 1; getData(); }
        });
        getData();
    }

    /**
     * Both branches open ViewThreadActivity under request code 1 with the block's fid and the
     * tapped thread's tid. Only the second branch also adds blockName, and it is taken when the
     * block's fid is not "46" and its name differs from the fixed name checked here.
     */
    public void onItemClickAction(final int position) {
        realPosition = position;
        Intent intent;
        if (forumDisplayData != null && (forumDisplayData.getVariables().getForum().getFid().equals("46")
                || forumDisplayData.getVariables().getForum().getName().equals("线报福利"))) {
            intent = new Intent(ForumDisplayActivity.this, ViewThreadActivity.class);
            intent.putExtra("fid", forumDisplayData.getVariables().getForum().getFid());
            intent.putExtra("tid", threadListData.get(position).getTid());
            startActivityForResult(intent, 1);
        } else {
            intent = new Intent(ForumDisplayActivity.this, ViewThreadActivity.class);
            intent.putExtra("blockName", blockName);
            intent.putExtra("fid", forumDisplayData.getVariables().getForum().getFid());
            intent.putExtra("tid", threadListData.get(position).getTid());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (allowRefresh) {
            allowRefresh = false;
            getData();
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("fid", fid);
        NetUtils.post("http://www.forumapp.example/api/mobile/index.php?version=4&module=forumdisplay", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String requestUrl) {}

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(ForumDisplayActivity.this, errorCode);
                // Both indicators are stopped because the failed call may have come from either a
                // refresh or a load-more.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setLoading(false);
                // Undoes the early increment from onLoadMore so the same page is asked for next
                // time; page 1 is never lowered.
                if (page > 1) { page = page - 1; }
            }

            @Override
            public void onSuccess(String response) {
                ForumDisplayData parsed = JSON.parseObject(response, ForumDisplayData.class);
                // A null parse result, such as from an empty response, leaves the previous data
                // and list unchanged.
                if (parsed != null) {
                    forumDisplayData = parsed;
                    setAdapter(forumDisplayData.getVariables().getForum_threadlist(), forumDisplayData.getVariables().getReward_unit());
                }
            }
        });
    }

    /**
     * The first successful load builds the adapter and leaves the refresh indicators alone. Later
     * loads branch on page: page 1 replaces the list and stops the refresh spinner, while higher
     * pages stop the load-more spinner and append, or mark the end and step page back by one when
     * the new page is null or empty.
     */
    private void setAdapter(List<ThreadListEntity> list, String rewardUnit) {
        if (forumDisplayAdapter == null) {
            threadListData = list;
            forumDisplayAdapter = new ForumDisplayAdapter(this, list, rewardUnit);
            threadList.setAdapter(forumDisplayAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (list != null) {
                    threadListData = list;
                    forumDisplayAdapter.updateAdapter(list);
                }
            } else {
                swipeRefresh.setLoading(false);
                if (list != null && list.size() > 0) {
                    // Appends into the same list object the adapter already holds, then passes it
                    // again so the adapter redraws.
                    threadListData.addAll(list);
                    forumDisplayAdapter.updateAdapter(threadListData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page = page - 1;
                }
            }
        }
        // Recomputed after every load so the empty state follows the current list, including a
        // first load that returns no threads.
        swipeRefresh.setEmpty(threadListData == null || threadListData.size() == 0);//空页面调整
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new post from the editor: restart at page 1 so it shows up in a fresh first page.
        if (requestCode == 0 && resultCode == RESULT_OK) { page = 1; getData(); }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (threadListData != null) {
                // The thread view returned RESULT_OK, so the row at the remembered index is
                // removed from the shared list and redrawn without a network call.
                threadListData.remove(realPosition);
                forumDisplayAdapter.updateAdapter(threadListData);
            }
        }
    }
}
