/*
 * Shows the paged conversation list from the chat server and keeps it and the unread counts in
 * step. onActivityCreated wires the toolbar clear action, item clicks, refresh and load-more, and
 * a ChatUtils session listener, then loads page 1. getSessionList feeds setAdapter, which builds,
 * replaces or appends rows, and then calls updateUnreadAll on the host. Tapping a friend
 * conversation opens ChatActivity for a result, and on return that row's unread count is zeroed
 * locally; clearUnread zeroes every loaded row once the server accepts. mContext is cast to
 * ChatEntryActivity, so the host must be that activity.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.ChatEntryActivity;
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
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.ChatError;
import com.telsalia.bull.union.ChatUtils;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntrySessionFragment extends Fragment {
    private Context mContext;
    private ListView sessionList;
    private EntrySessionAdapter sessionAdapter;
    private List<ChatData.SessionBean> sessionData;
    private CommonToolbar toolbar;
    private SwipeRefreshView swipeRefresh;
    /**
     * Registered on the ChatUtils instance in onActivityCreated; onDestroy replaces it with null.
     */
    private ChatUtils.OnSessionListener onSessionListener;
    private int page = 1;
    /**
     * Index of the conversation last opened, read again when ChatActivity returns; the list has no
     * header, so the tapped position is used as it stands.
     */
    private int realPosition;
    /**
     * Last unread total reported by the session listener, starting at 0.
     */
    private int msgCount = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        @SuppressLint("InflateParams") View view = View.inflate(getActivity(), R.layout.fragment_entry_session, null);
        sessionList = view.findViewById(R.id.sessionList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        toolbar = view.findViewById(R.id.toolbar);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbar.setStyle("white", "");
        toolbar.setTitle("会话列表");
        toolbar.setMenuText("清空");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                clearUnread();
            }
        });
        sessionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only conversations of type "friend" open a chat; every other type shows a toast
                // instead.
                if (sessionData.get(position).getConversation_type().equals("friend")) {
                    realPosition = position;
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("uid", sessionData.get(realPosition).getTo_account());
                    intent.putExtra("nickName", sessionData.get(realPosition).getConversation_name());
                    // Request code 101 is the one onActivityResult checks before it zeroes this
                    // row's unread count.
                    startActivityForResult(intent, 101);
                } else {
                    Dialog.toast(mContext, "群聊暂未开放！");
                }
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getSessionList();
            }

            @Override
            public void onLoadMore() {
                page++;
                getSessionList();
            }
        });
        //消息监听
        onSessionListener = new ChatUtils.OnSessionListener() {
            @Override
            public void onSession(int unread) {
                // The list is fetched again only when the unread total goes up. Example: msgCount
                // 2, unread 5, so the list reloads; unread then drops to 1, so there is no reload
                // and msgCount becomes 1, and a later rise to 2 reloads again.
                if (unread > msgCount) {
                    getSessionList();
                }
                msgCount = unread;
            }
        };
        ChatUtils.getInstance(mContext).setOnSessionListener(onSessionListener);

        getSessionList();
    }

    /**
     * Uses the same checks as the friend list: code 200, then result_status 2000, before the
     * conversation list is used.
     */
    private void getSessionList() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        NetUtils.post("http://chat.server.example/chat/user/conversationAll", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onSuccess(String result) {
                ChatData data = JSON.parseObject(result, ChatData.class);
                if (data.getCode() == 200) {
                    if (data.getData().getResult_status() == 2000) {
                        setAdapter(data.getData().getConversation_list());
                        ((ChatEntryActivity) mContext).updateUnreadAll();
                    } else {
                        ChatError.showError(mContext, data.getData().getResult_status());
                    }
                } else {
                    ChatError.showError(mContext, data.getCode());
                }
            }

            @Override
            public void onFailure(int code) {
                // Every failure goes to setAdapter(null). With page 1 and an existing adapter the
                // rows stay and the refresh indicator stops; with a later page, setAdapter stops
                // loading, calls setLoadEnd and lowers page.
                setAdapter(null);
                NetError.showError(mContext, code);
            }
        });
    }

    /**
     * Same merge rules as the friend list: build on first call, replace on page 1 when rows
     * arrived, append on later pages, or mark the end and lower page when a later page is empty.
     */
    private void setAdapter(List<ChatData.SessionBean> list) {
        if (sessionAdapter == null) {
            sessionData = list;
            sessionAdapter = new EntrySessionAdapter(mContext, sessionData);
            sessionList.setAdapter(sessionAdapter);
        } else {
            if (page == 1) {
                //刷新状态处理
                swipeRefresh.setRefreshing(false);
                if (list != null && list.size() > 0) {
                    // An empty refresh result keeps the rows already shown.
                    sessionData = list;
                    sessionAdapter.updateAdapter(sessionData);
                }
            } else {
                //加载更多状态处理
                swipeRefresh.setLoading(false);
                if (list != null && list.size() > 0) {
                    sessionData.addAll(list);
                    sessionAdapter.updateAdapter(sessionData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty state is set from sessionData after whichever branch ran.
        if (sessionData == null || sessionData.size() == 0) {
            swipeRefresh.setEmpty(true);
        } else {
            swipeRefresh.setEmpty(false);
        }
    }

    /**
     * Posts with no parameters. On success it shows the server's result_msg, sets unread_number to
     * "0" on each loaded row, redraws the list and calls clearUnreadMessage on the host.
     */
    private void clearUnread() {
        NetUtils.post("http://chat.server.example/chat/user/seeConversationInfo", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String result) {

            }

            @Override
            public void onSuccess(String result) {
                ChatData data = JSON.parseObject(result, ChatData.class);
                if (data.getCode() == 200) {
                    if (data.getData().getResult_status() == 2000) {
                        Dialog.toast(mContext, data.getData().getResult_msg());
                        // If no rows have been loaded, nothing changes locally and the host is not
                        // told.
                        if (sessionData != null) {
                            for (ChatData.SessionBean bean : sessionData) {
                                bean.setUnread_number("0");
                            }
                            sessionAdapter.updateAdapter(sessionData);
                            ((ChatEntryActivity) mContext).clearUnreadMessage();
                        }
                    } else {
                        ChatError.showError(mContext, data.getData().getResult_status());
                    }
                } else {
                    ChatError.showError(mContext, data.getCode());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; resultCode and the returned intent are ignored.
        switch (requestCode) {
            case 101:
                if (sessionData != null) {
                    // realPosition still holds the index from the tap that started ChatActivity.
                    sessionData.get(realPosition).setUnread_number("0");
                    sessionAdapter.updateAdapter(sessionData);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener here stops unread updates from reaching this fragment after it is
        // destroyed.
        ChatUtils.getInstance(mContext).setOnSessionListener(null);
    }
}
