/*
 * Shows the user's blacklist page by page, with pull-to-refresh and load-more. Tapping an entry
 * opens a settings screen, and an OK result removes that entry locally. getBlackList posts the
 * current page and checks the response code and result status. It passes either the user list or
 * null to setAdapter, which creates, replaces or appends according to the adapter state and the
 * page, then updates the empty state. The page counter, friendData and currentPosition are shared
 * between the network callbacks and the click and result handlers.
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
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黑名单列表
 */
public class BlackListActivity extends AppCompatActivity {
    private CommonToolbar toolbar;
    private EntryAddressAdapter addressAdapter;
    /**
     * Null until data arrives; replaced on refresh, grown on load-more, and indexed by both the
     * click handler and onActivityResult.
     */
    private List<ChatData.UserBean> friendData;
    private ListView blackList;
    /**
     * Held until onActivityResult so that the result removes the row that was tapped.
     */
    private int currentPosition;    //点击的位置
    private SwipeRefreshView swipeRefresh;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);

        toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("黑名单");

        blackList = (ListView) findViewById(R.id.blackList);
        blackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before any list has been set are ignored.
                if (friendData == null) return;
                currentPosition = position;
                Intent intent = new Intent(BlackListActivity.this, FriendSettingActivity.class);
                intent.putExtra("uid", friendData.get(currentPosition).getAccount());
                // Request code 101 is the one onActivityResult checks before removing the row.
                startActivityForResult(intent, 101);
            }
        });

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {   //下拉刷新
                // The page is reset before the request because getBlackList reads it when building
                // the form.
                page = 1;
                getBlackList();
            }

            @Override
            public void onLoadMore() {  //上拉加载
                page++;
                getBlackList();
            }
        });

        getBlackList();
    }

    private void getBlackList() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        NetUtils.post("http://im.example/chat/user/blacklist", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String responses) {
            }

            @Override
            public void onFailure(int errorCode) {
                // A failure still goes through setAdapter with null, so the refresh or load
                // indicator is stopped and the empty state recalculated.
                setAdapter(null);
                NetError.showError(BlackListActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String responses) {
                ChatData data = JSON.parseObject(responses, ChatData.class);    //响应数据
                // Success needs both code 200 and result_status 2000; each failure branch passes
                // its own code to ChatError.
                if (data.getCode() == 200) {
                    if (data.getData().getResult_status() == 2000) {
                        // The count appears in the title only when positive, for example 5 gives
                        // "黑名单(5)"; with 0 the earlier title stays.
                        if (data.getData().getCount() > 0) {
                            toolbar.setTitle("黑名单(" + data.getData().getCount() + ")");
                        }
                        setAdapter(data.getData().getUser_list());  //刷新列表
                    } else {
                        setAdapter(null);
                        ChatError.showError(BlackListActivity.this, data.getData().getResult_status());
                    }
                } else {
                    setAdapter(null);
                    ChatError.showError(BlackListActivity.this, data.getCode());
                }
            }
        });
    }

    /**
     * 设置适配器
     *
     * @param friendData 数据
     */
    private void setAdapter(List<ChatData.UserBean> friendData) {
        // The first call takes the list as given, even null, and leaves the swipe indicators
        // alone.
        if (addressAdapter == null) {//第一次加载
            this.friendData = friendData;
            addressAdapter = new EntryAddressAdapter(BlackListActivity.this, this.friendData);
            blackList.setAdapter(addressAdapter);
        } else if (page == 1) {  //下拉刷新
            swipeRefresh.setRefreshing(false);
            this.friendData = friendData;
            addressAdapter.updateAdapter(this.friendData);
        } else {  //加载更多
            swipeRefresh.setLoading(false);
            // A null or empty page marks the end: loading ends and the page is rolled back. For
            // example, page 4 returns nothing, page goes back to 3, and a later load-more asks for
            // 4 again.
            if (friendData != null && friendData.size() > 0) {
                // If earlier loads left no list, the new page becomes the list instead of being
                // appended.
                if (this.friendData == null) {
                    this.friendData = friendData;
                } else {
                    this.friendData.addAll(friendData);
                }
                addressAdapter.updateAdapter(this.friendData);
            } else {
                swipeRefresh.setLoadEnd();
                page--;
            }
        }

        //列表为空布局
        if (this.friendData == null || this.friendData.size() == 0) {
            swipeRefresh.setEmpty(true);
        } else {
            swipeRefresh.setEmpty(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result for request 101 removes the row, editing the local list without asking
        // the server again.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (friendData != null) {
                friendData.remove(currentPosition);
                addressAdapter.updateAdapter(friendData);
            }
        }
    }
}
