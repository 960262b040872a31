/*
 * Lists share tasks in a MyListView with pull-to-refresh and load-more, in "all" mode or, when
 * started with mode "mine", the user's own tasks. A single page counter drives paging: refresh
 * resets it to 1 and replaces shareListData, and load-more increments it and appends, rolling back
 * if the request fails. Each response, and each failure, goes through setAdapter. The first call
 * to setAdapter creates the adapter and the empty view; later calls update the rows and end the
 * matching list indicator. Tapping a row opens an edit screen in "mine" mode with request code 1,
 * or a detail screen otherwise with request code 0. onActivityResult adjusts the tapped row's
 * counts for code 0 and reloads the list for code 1.
 */
package com.telsalia.bull.activity.other;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.browse.BrowsePostActivity;
import com.telsalia.bull.adapter.ShareTaskAdapter;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.ShareTaskData;
import com.telsalia.bull.view.IconFontView;
import com.telsalia.bull.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ShareTaskActivity extends AppCompatActivity implements View.OnClickListener{

    private MyListView shareList;
    /**
     * 1-based page number sent in the request URL; changed only by refresh, load-more and a failed
     * load-more.
     */
    private int page = 1;

    private List<ShareTaskData.ListBean> shareListData;
    private ShareTaskAdapter shareAdapter;
    private String mode;
    /**
     * Remembers the tapped row so onActivityResult can update that same entry after the detail
     * screen returns.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_task);

        IconFontView goBack = (IconFontView) findViewById(R.id.goBack);
        TextView sharePost = (TextView) findViewById(R.id.sharePost);
        TextView mineShare = (TextView) findViewById(R.id.titleMore);
        goBack.setOnClickListener(this);
        sharePost.setOnClickListener(this);
        mineShare.setOnClickListener(this);

        mode = getIntent().getStringExtra("mode");
        // Defaults to "all". Only "mine" changes how taps behave, but the value is sent to the
        // server unchanged as the form field.
        if (mode == null) mode = "all";

        shareList = (MyListView) findViewById(R.id.shareList);
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of data indices, so tapping position 3 reads
                // shareListData index 2.
                realPosition = position - 1;
                if (mode != null && mode.equals("mine")) {
                    String json = JSON.toJSONString(shareListData.get(realPosition));
                    Intent intent = new Intent(ShareTaskActivity.this, BrowsePostActivity.class);
                    intent.putExtra("mode", "share");        // 模式
                    intent.putExtra("action", "edit");       // 请求方式
                    intent.putExtra("shareJson", json);      // 要修改内容的json
                    // Request code 1: an OK result makes onActivityResult reload the list.
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(ShareTaskActivity.this, ShareTaskViewActivity.class);
                    intent.putExtra("aid", shareListData.get(realPosition).getAid());
                    // Request code 0: an OK result that carries a "result" extra updates this
                    // row's counts locally.
                    startActivityForResult(intent, 0);
                }
            }
        });
        shareList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                // The page is advanced before the request. If it fails, onError steps it back, so
                // a failed load of page 3 leaves page at 2 and the next attempt asks for page 3
                // again.
                page++;
                getData(true);
            }
        });

        getData(false);
    }

    private void getData(final boolean loadMore) {
        RequestBody requestBody = new FormBody.Builder()
                .add("mode", mode)
                .build();
        Request request = new Request.Builder()
                .url("http://share-server.example/plugin.php?id=yz_share:index&ac=list&mobile=2&page="+page)
                .post(requestBody)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (loadMore) {
                    page--;
                }
                // Still called on failure so that an existing adapter stops its refresh or loading
                // indicator.
                setAdapter(loadMore);
                Toast.makeText(ShareTaskActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                if (loadMore) {
                    // Load-more appends to the current list. A refresh replaces the list
                    // reference, which is then handed to the adapter.
                    shareListData.addAll(JSON.parseArray(response, ShareTaskData.ListBean.class));
                } else {
                    shareListData = JSON.parseArray(response, ShareTaskData.ListBean.class);
                }
                setAdapter(loadMore);
            }
        });

    }

    private void setAdapter(boolean isLoadMore) {
        // Runs once, on the first response. It adds a full-size empty view to the list's parent
        // and registers it, so an empty result shows that view instead of a blank list.
        if (shareAdapter == null) {
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));
            ((ViewGroup)shareList.getParent()).addView(emptyView);
            shareList.setEmptyView(emptyView);
            shareAdapter = new ShareTaskAdapter(ShareTaskActivity.this, shareListData);
            shareList.setAdapter(shareAdapter);
        } else {
            shareAdapter.updateAdapter(shareListData);
            // Ends the indicator that matches the request kind: load-more completes loading, and
            // anything else completes refreshing.
            if (isLoadMore) {
                shareList.setLoadComplete();
            } else {
                shareList.setRefreshComplete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.sharePost:
                // Opens the post screen in share mode with request code 1, so a successful post
                // reloads this list.
                Intent intent = new Intent(ShareTaskActivity.this, BrowsePostActivity.class);
                intent.putExtra("mode", "share");
                startActivityForResult(intent, 1);
                break;
            case R.id.titleMore:
                // Opens a new instance of this same screen in "mine" mode. No result is expected
                // from it.
                intent = new Intent(ShareTaskActivity.this, ShareTaskActivity.class);
                intent.putExtra("mode", "mine");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getStringExtra("result") != null) {
            if (shareListData != null) {
                // Both fields must hold integer text. For example, num "5" and share "2" become
                // "4" and "3", and the adapter is then refreshed from the changed list.
                int num = Integer.valueOf(shareListData.get(realPosition).getNum()) - 1;
                int share = Integer.valueOf(shareListData.get(realPosition).getShare()) + 1;
                shareListData.get(realPosition).setNum(String.valueOf(num));
                shareListData.get(realPosition).setShare(String.valueOf(share));
                shareAdapter.updateAdapter(shareListData);
            }
        }
        Log.d("tag", "onActivityResult: 1");
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.d("tag", "onActivityResult: 2");
            // Reloads without load-more, so the fetched page replaces the whole list.
            getData(false);
        }
    }
}
