/*
 * Shows the forum index as a one-column grid. onCreate builds the toolbar and an adapter with no
 * data, attaches it to the RecyclerView, and then starts a single GET for the forum index. On
 * success the whole parsed ForumIndexData object goes to the adapter's updateRecycler; on failure
 * only an error is shown and the grid stays as it was.
 */
package com.telsalia.bull.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;

/**
 * ForumIndexActivity 板块导航.
 */
public class ForumIndexActivity extends AppCompatActivity {
    private ForumIndexData forumIndexData;
    private ForumIndexAdapter forumIndexAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_index);

        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar commonToolbar = findViewById(R.id.toolbar);
        commonToolbar.setFitsWindows(true);
        commonToolbar.setStyle("white", "");
        commonToolbar.setTitle("论坛推广");

        // Created with null data before the request so the RecyclerView has an adapter at once and
        // fills in when the response arrives.
        forumIndexAdapter = new ForumIndexAdapter(ForumIndexActivity.this, null);
        RecyclerView forumRecycler = findViewById(R.id.forumRecycler);
        // A GridLayoutManager with span count 1 lays the items out as a single vertical column.
        forumRecycler.setLayoutManager(new GridLayoutManager(ForumIndexActivity.this, 1));
        forumRecycler.setAdapter(forumIndexAdapter);
        getForumData();
    }

    private void getForumData() {
        NetUtils.get("http://www.forumapp.example/api/mobile/index.php?version=5&module=forumindex&mobile=2", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String requestUrl) {}

            @Override
            public void onFailure(int errorCode) { NetError.showError(ForumIndexActivity.this, errorCode); }

            @Override
            public void onSuccess(String response) {
                forumIndexData = JSON.parseObject(response, ForumIndexData.class);
                // A null parse result leaves the adapter's current data in place.
                if (forumIndexData != null) {
                    forumIndexAdapter.updateRecycler(forumIndexData);
                }
            }
        });
    }
}
