/*
 * Shows a paged list of friends from the chat server, under a fixed header row with new-friend and
 * group-notice entries and their badge counts. onCreateView only finds the views.
 * onActivityCreated wires the toolbar, the header, item clicks and the refresh and load-more
 * callbacks, then requests page 1. getFriendList posts the current page and hands the parsed user
 * list to setAdapter, which builds the adapter on first use, replaces the rows on page 1, or
 * appends them on later pages. The page field is shared by the swipe callbacks, the request and
 * setAdapter, and is stepped back when a later page comes back empty, or fails once the adapter
 * exists.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.ChatData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.ChatError;
import com.telsalia.bull.union.ChatUtils;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for both header rows, which are told apart by view id in onClick.
 */
public class EntryAddressFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private ListView friendList;
    private EntryAddressAdapter addressAdapter;
    private List<ChatData.UserBean> friendData;
    private CommonToolbar toolbar;
    private SwipeRefreshView swipeRefresh;
    private TextView newFriendsCount;
    private TextView groupNotifyCount;
    /**
     * Page number sent to the server, starting at 1; refresh resets it to 1 and load-more adds 1
     * before the request is sent.
     */
    private int page = 1;
    /**
     * Tapped list position minus the single header row, used to index friendData.
     */
    private int realPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        @SuppressLint("InflateParams") View view = View.inflate(getActivity(), R.layout.fragment_entry_address, null);
        friendList = view.findViewById(R.id.friendList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        toolbar = view.findViewById(R.id.toolbar);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbar.setStyle("white", "");
        toolbar.setTitle("好友");
        toolbar.setMenuText("黑名单");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                Intent intent = new Intent(mContext, BlackListActivity.class);
                startActivity(intent);
            }
        });
        @SuppressLint("InflateParams") View view = View.inflate(mContext, R.layout.item_entry_address_header, null);
        LinearLayout newFriends = view.findViewById(R.id.newFriends);
        LinearLayout groupNotify = view.findViewById(R.id.groupNotify);
        newFriends.setOnClickListener(this);
        groupNotify.setOnClickListener(this);
        newFriendsCount = view.findViewById(R.id.newFriendsCount);
        groupNotifyCount = view.findViewById(R.id.groupNotifyCount);
        // Passing false for isSelectable means the header takes no item clicks, but it still fills
        // position 0, so the item click handler below subtracts 1.
        friendList.addHeaderView(view, null, false);
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping position 3 opens the chat for friendData.get(2), the third
                // friend.
                realPosition = position - 1;
                Jump.chat(mContext, friendData.get(realPosition).getAccount(), friendData.get(realPosition).getNickname());
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes setAdapter replace the rows instead of appending to them.
                page = 1;
                getFriendList();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request; setAdapter or onFailure lowers it again
                // if no rows arrive.
                page++;
                getFriendList();
            }
        });

        // The first load runs while addressAdapter is still null, so setAdapter creates the
        // adapter.
        getFriendList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ChatUtils.getApplyFriendCount() > 0) {
            newFriendsCount.setVisibility(View.VISIBLE);
            newFriendsCount.setText(String.valueOf(ChatUtils.getApplyFriendCount()));
        } else {
            newFriendsCount.setVisibility(View.GONE);
        }
        if (ChatUtils.getApplyGroupCount() > 0) {
            groupNotifyCount.setVisibility(View.VISIBLE);
            groupNotifyCount.setText(String.valueOf(ChatUtils.getApplyGroupCount()));
        } else {
            groupNotifyCount.setVisibility(View.GONE);
        }
    }

    /**
     * A response is used only when code is 200 and result_status is 2000; otherwise the failing
     * value goes to ChatError and setAdapter is not called.
     */
    private void getFriendList() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        NetUtils.post("http://chat.server.example/chat/user/friend", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onSuccess(String result) {
                ChatData data = JSON.parseObject(result, ChatData.class);
                if (data.getCode() == 200) {
                    if (data.getData().getResult_status() == 2000) {
                        // With a count of 0 the title stays as it was; a count of 12 gives the
                        // title 好友(12).
                        if (data.getData().getCount() > 0) {
                            toolbar.setTitle("好友(" + data.getData().getCount() + ")");
                        }
                        setAdapter(data.getData().getUser_list());
                    } else {
                        ChatError.showError(mContext, data.getData().getResult_status());
                    }
                } else {
                    ChatError.showError(mContext, data.getCode());
                }
            }

            @Override
            public void onFailure(int code) {
                // A failed later page stops the loading indicator and undoes the increment, so the
                // next load-more asks for the same page: page 3 fails, page goes back to 2, and
                // the next attempt requests 3 again.
                if (addressAdapter != null && page > 1) {
                    swipeRefresh.setLoading(false);
                    page--;
                } else {
                    // On the first load this builds the adapter over a null list and shows the
                    // empty state; on a failed refresh it keeps the current rows.
                    setAdapter(null);
                }
                NetError.showError(mContext, code);
            }
        });
    }

    /**
     * Merges a fetched page into the list, choosing between first build, replacement and append by
     * whether the adapter exists and by the page number.
     */
    private void setAdapter(List<ChatData.UserBean> list) {
        if (addressAdapter == null) {
            // The first list is kept by reference, even when it is null.
            friendData = list;
            addressAdapter = new EntryAddressAdapter(mContext, friendData);
            friendList.setAdapter(addressAdapter);
        } else {
            if (page == 1) {
                //刷新状态处理
                swipeRefresh.setRefreshing(false);
                // An empty refresh result leaves the old rows in place instead of clearing them.
                if (list != null && list.size() > 0) {
                    friendData = list;
                    addressAdapter.updateAdapter(friendData);
                }
            } else {
                //加载更多状态处理
                swipeRefresh.setLoading(false);
                if (list != null && list.size() > 0) {
                    // Rows are appended to the same list object the adapter was last given.
                    friendData.addAll(list);
                    addressAdapter.updateAdapter(friendData);
                } else {
                    swipeRefresh.setLoadEnd();
                    // An empty later page counts as the end of the data; lowering page makes it
                    // point at the last page that had rows.
                    page--;
                }
            }
        }
        // The empty state follows friendData after whichever branch ran, so an empty or null list
        // shows it.
        if (friendData == null || friendData.size() == 0) {
            swipeRefresh.setEmpty(true);
        } else {
            swipeRefresh.setEmpty(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newFriends:
                startActivity(new Intent(mContext, FriendApplyActivity.class));
                break;
            case R.id.groupNotify:
                break;
        }
    }
}
