/*
 * Shows a paged list of friend requests, both sent and received, in a ListView with
 * pull-to-refresh and load-more. onCreate wires up row clicks and the swipe listener, then fetches
 * page 1. getApplyList posts the current page and hands the parsed list to setAdapter, which
 * replaces the data on page 1 and appends on later pages. Tapping a row opens
 * FriendSettingActivity in apply or audit mode, and onActivityResult patches the status of the
 * remembered row so the adapter redraws it without reloading.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.FriendSettingActivity;
import com.telsalia.bull.activity.chatuser.ChatData;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.ChatError;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendApplyActivity extends AppCompatActivity {

    private CommonToolbar toolbar;
    private ListView applyList;
    private SwipeRefreshView swipeRefresh;
    /**
     * 1-based page number sent to the server; onRefresh resets it to 1, onLoadMore increments it
     * before the request, and setAdapter steps it back when a later page comes back empty.
     */
    private int page = 1;

    private FriendApplyAdapter applyAdapter;
    /**
     * After setAdapter this is the same list instance the adapter holds, so appending to it or
     * changing a status here changes what the adapter shows.
     */
    private List<ChatData.ApplyBean> applyData;
    // Position of the item opened in FriendSettingActivity, updated on result
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply);

        // Read once and captured by the click listener; when it is null, every row is treated as a
        // received request.
        final UserProfileData profileData = Function.getUserProfile(this);

        toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("新朋友");

        applyList = (ListView) findViewById(R.id.applyList);
        applyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before the first successful load are ignored because there is no row data
                // to index.
                if (applyData == null) return;
                realPosition = position;
                Intent intent = new Intent(FriendApplyActivity.this, FriendSettingActivity.class);
                // A current-user uid equal to the row's account means the user sent this request,
                // so the settings screen opens on the recipient (request 101); otherwise it opens
                // on the sender with the request id and first message for review (request 102).
                if (profileData != null && profileData.getVariables().getMember_uid().equals(applyData.get(position).getAccount())) {
                    intent.putExtra("mode", "apply");
                    intent.putExtra("uid", applyData.get(position).getTo_account());
                    startActivityForResult(intent, 101);
                } else {
                    intent.putExtra("mode", "audit");
                    intent.putExtra("uid", applyData.get(position).getAccount());
                    intent.putExtra("applyID", applyData.get(position).getApply_friend_id());
                    // Only the first content entry is passed as the message; a null or empty list
                    // sends no content extra.
                    if (applyData.get(position).getContent() != null && applyData.get(position).getContent().size() > 0) {
                        intent.putExtra("content", applyData.get(position).getContent().get(0).getSend_msg());
                    }
                    startActivityForResult(intent, 102);
                }
            }
        });

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getApplyList();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the call so getApplyList asks for the next page; e.g. after
                // page 2 has loaded, scrolling down requests page 3.
                page++;
                getApplyList();
            }
        });

        getApplyList();
    }

    private void getApplyList() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        NetUtils.post("http://chat.example/chat/user/applyPageList", map, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int errorCode) {
                // A failed request goes through setAdapter with null, so on page 1 the shown list
                // is cleared, and on a later page it is handled like an empty page.
                setAdapter(null);
                NetError.showError(FriendApplyActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String response) {
                ChatData data = JSON.parseObject(response, ChatData.class);
                // Success needs both code 200 and a result_status of 2000; any other code or
                // status is passed to ChatError instead.
                if (data.getCode() == 200) {
                    if (data.getData().getResult_status() == 2000) {
                        setAdapter(data.getData().getApply_list());
                    } else {
                        ChatError.showError(FriendApplyActivity.this, data.getData().getResult_status());
                    }
                } else {
                    ChatError.showError(FriendApplyActivity.this, data.getCode());
                }
            }

            @Override
            public void onBefore(String response) {
            }
        });
    }

    /**
     * Takes the server list for the current page. The first call creates the adapter with whatever
     * arrived, even null. After that, page 1 replaces the data and stops the refresh spinner,
     * while later pages append and stop the load spinner.
     */
    private void setAdapter(List<ChatData.ApplyBean> applyData) {
        if (applyAdapter == null) {
            this.applyData = applyData;
            applyAdapter = new FriendApplyAdapter(this, this.applyData);
            applyList.setAdapter(applyAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                this.applyData = applyData;
                applyAdapter.updateAdapter(this.applyData);
            } else {
                swipeRefresh.setLoading(false);
                if (applyData != null && applyData.size() > 0) {
                    if (this.applyData == null) {
                        this.applyData = applyData;
                    } else {
                        this.applyData.addAll(applyData);
                    }
                    applyAdapter.updateAdapter(this.applyData);
                } else {
                    // A null or empty later page marks the end of the list and undoes the
                    // increment from onLoadMore; e.g. if page 4 is empty, page goes back to 3, so
                    // the next load-more asks for page 4 again.
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty state is recomputed after every load, so it reflects the replaced or merged
        // list.
        boolean isEmpty = this.applyData == null || this.applyData.size() == 0;
        swipeRefresh.setEmpty(isEmpty);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (applyData != null) {
                // realPosition was saved when the row was clicked. Status "3" for an own request,
                // or "2" for an audited one, is written into the shared list and redrawn without a
                // server reload.
                applyData.get(realPosition).setStatus("3");
                applyAdapter.updateAdapter(applyData);
            }
        }
        if (requestCode == 102 && resultCode == RESULT_OK) {
            if (applyData != null) {
                applyData.get(realPosition).setStatus("2");
                applyAdapter.updateAdapter(applyData);
            }
        }
    }
}
